package com.zentaro.megracloud;

/**
 * Completion of DiscoveryAccessor.firmwareUserInterfaceGet, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface DiscoveryFirmwareUserInterfaceGetCompletion {

    /**
     * version has meaning only when error is null or empty.
     */
    void onFirmwareUserInterfaceGetCompletion(String error, long version);

}
