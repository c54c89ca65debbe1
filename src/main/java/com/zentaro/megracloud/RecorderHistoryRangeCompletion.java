package com.zentaro.megracloud;

/**
 * Completion of RecorderAccessor.historyRange, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface RecorderHistoryRangeCompletion {

    /**
     * Both dates form one result; use them only when error is null.
     */
    void onHistoryRangeCompletion(String error, long dateRecordedFrom, long dateRecordedTo);

}
