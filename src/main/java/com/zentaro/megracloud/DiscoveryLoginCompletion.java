package com.zentaro.megracloud;

/**
 * Completion of DiscoveryAccessor.login, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface DiscoveryLoginCompletion {

    /**
     * An empty error should count as success, just like null.
     */
    void onLoginCompletion(String error);

}
