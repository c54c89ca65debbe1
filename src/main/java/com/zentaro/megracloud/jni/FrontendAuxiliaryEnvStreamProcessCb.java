package com.zentaro.megracloud.jni;

/**
 * Handler to signal a processed block of a stream.
 */
public interface FrontendAuxiliaryEnvStreamProcessCb {

    /** Handler function to signal the consumed and produced length.
     *
     * @param inLength  number of bytes consumed from the input
     * @param outLength number of bytes written to the output
     */
    void onEnvStreamProcess(long inLength, long outLength);

}
