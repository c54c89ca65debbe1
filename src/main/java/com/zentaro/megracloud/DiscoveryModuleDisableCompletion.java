package com.zentaro.megracloud;

/**
 * Completion of DiscoveryAccessor.moduleDisable, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface DiscoveryModuleDisableCompletion {

    /**
     * An empty error should count as success, just like null.
     */
    void onModuleDisableCompletion(String error);

}
