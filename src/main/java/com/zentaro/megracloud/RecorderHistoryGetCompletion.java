package com.zentaro.megracloud;

import java.util.ArrayList;

/**
 * Completion of RecorderAccessor.historyGet, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface RecorderHistoryGetCompletion {

    /**
     * All three lists arrive together in one call; check error for null first, then read streams,
     * snapshots and events.
     */
    void onHistoryGetCompletion(String error, ArrayList<RecorderHistoryStreamItem> historyStreamList, ArrayList<RecorderHistorySnapshotItem> historySnapshotList, ArrayList<RecorderHistoryEventItem> historyEventList);

}
