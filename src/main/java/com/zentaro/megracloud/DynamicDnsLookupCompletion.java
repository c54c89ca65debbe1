package com.zentaro.megracloud;

/**
 * Completion of DynamicDnsAccessor.lookup, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface DynamicDnsLookupCompletion {

    /**
     * Use address only when error is null; check error first.
     */
    void onLookupCompletion(String error, String address);

}
