package com.zentaro.megracloud;

/**
 * Completion of DiscoveryAccessor.lookup, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface DiscoveryLookupCompletion {

    /**
     * index has meaning only when error is null or empty.
     */
    void onLookupCompletion(String error, int index);

}
