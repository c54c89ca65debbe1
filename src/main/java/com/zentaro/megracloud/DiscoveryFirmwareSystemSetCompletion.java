package com.zentaro.megracloud;

/**
 * Completion of DiscoveryAccessor.firmwareSystemSet, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface DiscoveryFirmwareSystemSetCompletion {

    /**
     * An empty error should count as success, just like null.
     */
    void onFirmwareSystemSetCompletion(String error);

}
