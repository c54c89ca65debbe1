/*
 * Callback receiving the new width and height after a size change.
 */
package com.zentaro.ipcviewer.common.delegates;

public interface MotionSectionsImageViewDelegate {
    void onSizeChanged(int width, int height);
}
