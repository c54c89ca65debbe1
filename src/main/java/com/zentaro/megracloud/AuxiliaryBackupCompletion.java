package com.zentaro.megracloud;

/**
 * Completion of AuxiliaryAccessor.backup, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface AuxiliaryBackupCompletion {

    /**
     * recovery has meaning only when error is null or empty.
     */
    void onBackupCompletion(String error, String recovery);

}
