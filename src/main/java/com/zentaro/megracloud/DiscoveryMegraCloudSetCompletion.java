package com.zentaro.megracloud;

/**
 * Completion of DiscoveryAccessor.megraCloudSet, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface DiscoveryMegraCloudSetCompletion {

    /**
     * An empty error should count as success, just like null.
     */
    void onMegraCloudSetCompletion(String error);

}
