package com.zentaro.megracloud;

/**
 * Completion of RecorderAccessor.contractUpdate, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface RecorderContractUpdateCompletion {

    /**
     * Updating returns no data; only a null error signals success.
     */
    void onContractUpdateCompletion(String error);

}
