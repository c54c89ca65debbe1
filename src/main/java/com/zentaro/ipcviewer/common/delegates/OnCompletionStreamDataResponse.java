/*
 * Callback that delivers the answer to a stream data request as three lists: recorder history
 * stream items, event items and snapshot items, in that parameter order.
 */
package com.zentaro.ipcviewer.common.delegates;

import com.zentaro.megracloud.RecorderHistoryEventItem;
import com.zentaro.megracloud.RecorderHistorySnapshotItem;
import com.zentaro.megracloud.RecorderHistoryStreamItem;

import java.util.ArrayList;

public interface OnCompletionStreamDataResponse {
    void onCompleted(ArrayList<RecorderHistoryStreamItem> items, ArrayList<RecorderHistoryEventItem> items1, ArrayList<RecorderHistorySnapshotItem> recorderHistorySnapshotItems);
}
