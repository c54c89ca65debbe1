package com.zentaro.megracloud;

/**
 * Completion of DiscoveryAccessor.firmwareUserInterfaceSet, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface DiscoveryFirmwareUserInterfaceSetCompletion {

    /**
     * An empty error should count as success, just like null.
     */
    void onFirmwareUserInterfaceSetCompletion(String error);

}
