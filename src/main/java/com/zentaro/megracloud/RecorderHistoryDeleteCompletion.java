package com.zentaro.megracloud;

/**
 * Completion of RecorderAccessor.historyDelete, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface RecorderHistoryDeleteCompletion {

    /**
     * Deletion returns no data; a null error alone reports success.
     */
    void onHistoryDeleteCompletion(String error);

}
