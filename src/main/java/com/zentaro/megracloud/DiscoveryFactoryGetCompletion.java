package com.zentaro.megracloud;

import java.util.ArrayList;

/**
 * Completion of DiscoveryAccessor.factoryGet, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface DiscoveryFactoryGetCompletion {

    /**
     * Read settings only after error was found null or empty.
     */
    void onFactoryGetCompletion(String error, ArrayList<DiscoveryFactoryItem> settings);

}
