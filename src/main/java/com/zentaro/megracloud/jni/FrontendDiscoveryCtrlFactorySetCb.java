package com.zentaro.megracloud.jni;

/**
 * Handler asked for the factory settings to write.
 */
public interface FrontendDiscoveryCtrlFactorySetCb {

    /** Handler function that hands each setting to CtrlFactorySetOne.
     *
     * @param resourceId write context for CtrlFactorySetOne
     */
    void onCtrlFactorySet(long resourceId);

}
