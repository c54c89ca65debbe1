package com.zentaro.megracloud;

/**
 * Completion of RecorderAccessor.contractDelete, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface RecorderContractDeleteCompletion {

    /**
     * Deletion returns no data; a null error alone reports success.
     */
    void onContractDeleteCompletion(String error);

}
