package com.zentaro.megracloud;

/**
 * Completion of DiscoveryAccessor.nameSet, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface DiscoveryNameSetCompletion {

    /**
     * An empty error should count as success, just like null.
     */
    void onNameSetCompletion(String error);

}
