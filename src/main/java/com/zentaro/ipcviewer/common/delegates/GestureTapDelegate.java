/*
 * Callback with one no-argument method, invoked for a double tap.
 */
package com.zentaro.ipcviewer.common.delegates;

public interface GestureTapDelegate {
    void doubleTap();
}
