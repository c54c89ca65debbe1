package com.zentaro.megracloud;

import java.util.ArrayList;

/**
 * Completion of DiscoveryAccessor.search, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface DiscoverySearchCompletion {

    /**
     * Read deviceList only after error was found null or empty.
     */
    void onSearchCompletion(String error, ArrayList<DiscoveryDeviceItem> deviceList);

}
