/*
 * Callback with one no-argument method signalling that something has completed.
 */
package com.zentaro.ipcviewer.common.delegates;

public interface EventViewDelegate {
    void didCompleted();
}
