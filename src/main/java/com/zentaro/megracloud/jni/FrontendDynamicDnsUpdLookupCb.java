package com.zentaro.megracloud.jni;

/**
 * Handler to signal a looked up domain.
 */
public interface FrontendDynamicDnsUpdLookupCb {

    /** Handler function to signal the address of the domain.
     *
     * @param address address, host or host:port
     */
    void onUpdLookup(String address);

}
