/*
 * Callback handing over the Android Bitmap when a download completes.
 */
package com.zentaro.ipcviewer.common.delegates;

import android.graphics.Bitmap;

public interface SnapshotDownloaderDelegate {
    void didDownloadComplete(Bitmap bitmap);
}
