package com.zentaro.megracloud;

/**
 * Completion of DiscoveryAccessor.ipV4Set, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface DiscoveryIpv4SetCompletion {

    /**
     * An empty error should count as success, just like null.
     */
    void onIpV4SetCompletion(String error);

}
