package com.zentaro.megracloud;

/**
 * Completion of RedirectorAccessor.deviceUpdate, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface RedirectorDeviceUpdateCompletion {

    /**
     * Updating returns no data; only a null error signals success.
     */
    void onDeviceUpdateCompletion(String error);

}
