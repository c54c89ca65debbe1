package com.zentaro.megracloud;

/**
 * Completion of DiscoveryAccessor.customSet, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface DiscoveryCustomSetCompletion {

    /**
     * An empty error should count as success, just like null.
     */
    void onCustomSetCompletion(String error);

}
