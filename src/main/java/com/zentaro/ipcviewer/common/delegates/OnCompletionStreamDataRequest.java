/*
 * Requests stream data for a millisecond range and answers through the response callback.
 */
package com.zentaro.ipcviewer.common.delegates;

public interface OnCompletionStreamDataRequest {
    void getStreamData(long startMillis, long endMillis, OnCompletionStreamDataResponse delegate);
}
