package com.zentaro.megracloud;

/**
 * Completion of AuxiliaryAccessor.streamOpen, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface AuxiliaryStreamOpenCompletion {

    /**
     * streamIdentifier has meaning only when error is null or empty.
     */
    void onStreamOpenCompletion(String error, int streamIdentifier);

}
