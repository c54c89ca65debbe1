package com.zentaro.megracloud;

/**
 * Completion of DiscoveryAccessor.factorySet, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface DiscoveryFactorySetCompletion {

    /**
     * An empty error should count as success, just like null.
     */
    void onFactorySetCompletion(String error);

}
