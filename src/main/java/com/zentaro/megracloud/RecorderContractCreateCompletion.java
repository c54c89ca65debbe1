package com.zentaro.megracloud;

/**
 * Completion of RecorderAccessor.contractCreate, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface RecorderContractCreateCompletion {

    /**
     * Use contractNumber only when error is null; check error first.
     */
    void onContractCreateCompletion(String error, String contractNumber);

}
