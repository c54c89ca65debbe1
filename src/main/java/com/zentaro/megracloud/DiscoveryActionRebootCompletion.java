package com.zentaro.megracloud;

/**
 * Completion of DiscoveryAccessor.actionReboot, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface DiscoveryActionRebootCompletion {

    /**
     * An empty error should count as success, just like null.
     */
    void onActionRebootCompletion(String error);

}
