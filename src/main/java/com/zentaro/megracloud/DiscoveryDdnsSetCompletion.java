package com.zentaro.megracloud;

/**
 * Completion of DiscoveryAccessor.ddnsSet, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface DiscoveryDdnsSetCompletion {

    /**
     * An empty error should count as success, just like null.
     */
    void onDdnsSetCompletion(String error);

}
