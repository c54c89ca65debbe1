package com.zentaro.megracloud;

/**
 * Completion of DiscoveryAccessor.actionReset, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface DiscoveryActionResetCompletion {

    /**
     * An empty error should count as success, just like null.
     */
    void onActionResetCompletion(String error);

}
