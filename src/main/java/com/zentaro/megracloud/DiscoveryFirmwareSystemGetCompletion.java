package com.zentaro.megracloud;

/**
 * Completion of DiscoveryAccessor.firmwareSystemGet, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface DiscoveryFirmwareSystemGetCompletion {

    /**
     * version has meaning only when error is null or empty.
     */
    void onFirmwareSystemGetCompletion(String error, long version);

}
