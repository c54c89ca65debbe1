/*
 * Click callback that hands the listener the SeekBarDay object involved.
 */
package com.zentaro.ipcviewer.common.delegates;

import com.zentaro.ipcviewer.common.timeline.SeekBarDay;

public interface OnClickDayViewListener {
    void onClick(SeekBarDay seekBarDay);
}
