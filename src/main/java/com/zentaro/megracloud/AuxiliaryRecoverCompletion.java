package com.zentaro.megracloud;

/**
 * Completion of AuxiliaryAccessor.recover, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface AuxiliaryRecoverCompletion {

    /**
     * An empty error should count as success, just like null.
     */
    void onRecoverCompletion(String error);

}
