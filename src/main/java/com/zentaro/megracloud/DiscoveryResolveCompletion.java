package com.zentaro.megracloud;

/**
 * Completion of DiscoveryAccessor.resolve, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface DiscoveryResolveCompletion {

    /**
     * url has meaning only when error is null or empty.
     */
    void onResolveCompletion(String error, String url);

}
