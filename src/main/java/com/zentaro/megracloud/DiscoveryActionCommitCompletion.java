package com.zentaro.megracloud;

/**
 * Completion of DiscoveryAccessor.actionCommit, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface DiscoveryActionCommitCompletion {

    /**
     * An empty error should count as success, just like null.
     */
    void onActionCommitCompletion(String error);

}
