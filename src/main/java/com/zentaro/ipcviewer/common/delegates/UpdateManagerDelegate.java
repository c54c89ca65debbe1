/*
 * Two callbacks: an available update's version and size, and completion with its version.
 */
package com.zentaro.ipcviewer.common.delegates;

public interface UpdateManagerDelegate {
    void onUpdateAvailable(String version, long size);

    void onUpdateComplete(String version);
}
