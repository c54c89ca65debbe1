package com.zentaro.megracloud;

/**
 * Completion of DiscoveryAccessor.ddnsGet, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface DiscoveryDdnsGetCompletion {

    /**
     * enabled, username and domain have meaning only when error is empty.
     */
    void onDdnsGetCompletion(String error, boolean enabled, String username, String domain);

}
