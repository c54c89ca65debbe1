package com.zentaro.megracloud.jni;

/**
 * Handler to signal an opened stream.
 */
public interface FrontendAuxiliaryEnvStreamOpenCb {

    /** Handler function to signal the identifier of the opened stream.
     *
     * @param streamIdentifier identifier of the stream
     */
    void onEnvStreamOpen(int streamIdentifier);

}
