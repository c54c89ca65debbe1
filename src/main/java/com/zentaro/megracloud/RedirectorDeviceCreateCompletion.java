package com.zentaro.megracloud;

/**
 * Completion of RedirectorAccessor.deviceCreate, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface RedirectorDeviceCreateCompletion {

    /**
     * All three values come together; store them only when error is null.
     */
    void onDeviceCreateCompletion(String error, String endpoint, String password, String ssoSecretKey);

}
