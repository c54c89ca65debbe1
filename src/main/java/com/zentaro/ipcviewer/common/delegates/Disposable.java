/*
 * Contract with a single dispose method that takes no arguments and returns nothing.
 */
package com.zentaro.ipcviewer.common.delegates;

public interface Disposable {
    void dispose();
}
