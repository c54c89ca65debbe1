package com.zentaro.megracloud.jni;

/**
 * Handler to signal arrival of the IPv4 settings of a device.
 */
public interface FrontendDiscoveryCtrlIpV4GetCb {

    /** Handler function to signal arrival of the IPv4 settings.
     *
     * @param port    http port
     * @param dhcp    true if the address is assigned by dhcp
     * @param ip      address
     * @param mask    network mask
     * @param gateway gateway address
     * @param dns     name server address
     */
    void onCtrlIpV4Get(int port, boolean dhcp, String ip, String mask, String gateway, String dns);

}
