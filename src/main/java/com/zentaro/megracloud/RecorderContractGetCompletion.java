package com.zentaro.megracloud;

import java.util.ArrayList;

/**
 * Completion of RecorderAccessor.contractGet, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface RecorderContractGetCompletion {

    /**
     * Check error for null before iterating contractList.
     */
    void onContractGetCompletion(String error, ArrayList<RecorderContractItem> contractList);

}
