/*
 * Callback reporting a selected point in time as a millisecond value.
 */
package com.zentaro.ipcviewer.common.delegates;

public interface DateTimeDelegate {
    void onDateTimeSelected(long milliseconds);
}
