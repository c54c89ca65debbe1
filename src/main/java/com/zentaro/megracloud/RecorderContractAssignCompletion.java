package com.zentaro.megracloud;

/**
 * Completion of RecorderAccessor.contractAssign, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface RecorderContractAssignCompletion {

    /**
     * Assigning returns no data; only a null error signals success.
     */
    void onContractAssignCompletion(String error);

}
