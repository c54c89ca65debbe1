package com.zentaro.megracloud;

/**
 * Completion of RedirectorAccessor.deviceDelete, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface RedirectorDeviceDeleteCompletion {

    /**
     * Deletion returns no data; a null error alone reports success.
     */
    void onDeviceDeleteCompletion(String error);

}
