/*
 * Click callback reporting a millisecond time together with the list of SeekBarSnapshotInfo
 * entries.
 */
package com.zentaro.ipcviewer.common.delegates;

import com.zentaro.ipcviewer.common.timeline.SeekBarSnapshotInfo;

import java.util.ArrayList;

public interface OnStreamListener {
    void onClickStream(long milliseconds, ArrayList<SeekBarSnapshotInfo> seekBarSnapshotInfos);
}
