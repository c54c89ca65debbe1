/*
 * Callback passing a caller identifier string and an Android TextView in order to change a flag
 * state.
 */
package com.zentaro.ipcviewer.common.delegates;

import android.widget.TextView;

public interface MotionSectionDelegate {
    void changeFlagState(String callerId, TextView button);
}
