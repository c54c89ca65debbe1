package com.zentaro.megracloud;

/**
 * Completion of DiscoveryAccessor.wifiGet, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface DiscoveryWifiGetCompletion {

    /**
     * enabled, ssid, region and security have meaning only when error is empty.
     */
    void onWifiGetCompletion(String error, boolean enabled, String ssid, int region, int security);

}
