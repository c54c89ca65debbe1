package com.zentaro.megracloud;

/**
 * Completion of DiscoveryAccessor.ipV4Get, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface DiscoveryIpV4GetCompleton {

    /**
     * Port and address fields have meaning only when error is empty.
     */
    void onIpV4GetCompletion(String error, int port, boolean dhcp, String ip, String mask, String gateway, String dns);

}
