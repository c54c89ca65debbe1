package com.zentaro.megracloud;

/**
 * Completion of DiscoveryAccessor.moduleEnable, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface DiscoveryModuleEnableCompletion {

    /**
     * An empty error should count as success, just like null.
     */
    void onModuleEnableCompletion(String error);

}
