package com.zentaro.megracloud;

/**
 * Completion of DiscoveryAccessor.nameGet, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface DiscoveryNameGetCompletion {

    /**
     * name has meaning only when error is null or empty.
     */
    void onNameGetCompletion(String error, String name);

}
