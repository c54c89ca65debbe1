package com.zentaro.megracloud.jni;

/**
 * Handler to signal the own address.
 */
public interface FrontendDynamicDnsUpdAddressCb {

    /** Handler function to signal the address the service sees.
     *
     * @param address address of the caller
     */
    void onUpdAddress(String address);

}
