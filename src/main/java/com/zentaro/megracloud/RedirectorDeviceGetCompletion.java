package com.zentaro.megracloud;

import java.util.ArrayList;

/**
 * Completion of RedirectorAccessor.deviceGet, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface RedirectorDeviceGetCompletion {

    /**
     * Check error for null before iterating deviceList.
     */
    void onDeviceGetCompletion(String error, ArrayList<RedirectorDeviceItem> deviceList);

}
