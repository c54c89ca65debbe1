package com.zentaro.megracloud;

/**
 * Completion of UpdateAccessor.download, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface UpdateDownloadCompletion {

    /**
     * Use data only after checking that error is null.
     */
    void onDownloadCompletion(String error, byte[] data);

}
