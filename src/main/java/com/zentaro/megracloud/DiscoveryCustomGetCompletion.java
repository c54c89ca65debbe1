package com.zentaro.megracloud;

/**
 * Completion of DiscoveryAccessor.customGet, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface DiscoveryCustomGetCompletion {

    /**
     * customData has meaning only when error is null or empty.
     */
    void onCustomGetCompletion(String error, String customData);

}
