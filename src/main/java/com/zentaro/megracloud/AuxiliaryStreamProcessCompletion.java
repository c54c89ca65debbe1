package com.zentaro.megracloud;

/**
 * Completion of AuxiliaryAccessor.streamProcess, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface AuxiliaryStreamProcessCompletion {

    /**
     * inLength and outLength have meaning only when error is empty.
     */
    void onStreamProcessCompletion(String error, long inLength, long outLength);

}
