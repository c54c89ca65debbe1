package com.zentaro.megracloud;

/**
 * Completion of DiscoveryAccessor.wifiSet, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface DiscoveryWifiSetCompletion {

    /**
     * Success carries no result, so a null error is the only signal.
     */
    void onWifiSetCompletion(String error);

}
