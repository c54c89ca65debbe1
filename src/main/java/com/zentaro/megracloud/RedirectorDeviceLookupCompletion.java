package com.zentaro.megracloud;

/**
 * Completion of RedirectorAccessor.deviceLookup, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface RedirectorDeviceLookupCompletion {

    /**
     * The three values come together; use them only when error is null.
     */
    void onDeviceLookupCompletion(String error, String deviceAddress, boolean deviceTls, String accessTicket);

}
