package com.zentaro.megracloud;

/**
 * Completion of DiscoveryAccessor.checkFunction, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface DiscoveryCheckFunctionCompletion {

    /**
     * An empty error should count as success, just like null.
     */
    void onCheckFunctionCompletion(String error);

}
