package com.zentaro.megracloud;

/**
 * Completion of AuxiliaryAccessor.streamClose, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface AuxiliaryStreamCloseCompletion {

    /**
     * An empty error should count as success, just like null.
     */
    void onStreamCloseCompletion(String error);

}
