/*
 * Two callbacks: one gives a millisecond value and its maximum, the other an integer state.
 */
package com.zentaro.ipcviewer.common.delegates;

public interface OnStreamUpdate {
    void onUpdateMillis(int milliseconds, int maxMilliseconds);

    void onUpdatePlayingState(int playingState);
}
