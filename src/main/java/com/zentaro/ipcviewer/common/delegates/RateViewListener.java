/*
 * Callback receiving the integer rating chosen from a rate button.
 */
package com.zentaro.ipcviewer.common.delegates;

public interface RateViewListener {
    void rateButtonClicked(int rating);
}
