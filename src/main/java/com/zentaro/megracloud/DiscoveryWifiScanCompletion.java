package com.zentaro.megracloud;

import java.util.ArrayList;

/**
 * Completion of DiscoveryAccessor.wifiScan, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface DiscoveryWifiScanCompletion {

    /**
     * Runs on the caller's Handler thread; read wifiList only after error is null.
     */
    void onWifiScanCompletion(String error, ArrayList<DiscoveryWifiItem> wifiList);

}
