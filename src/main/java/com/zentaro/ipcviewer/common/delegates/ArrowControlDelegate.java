/*
 * Callback contract with one method that receives an integer command.
 */
package com.zentaro.ipcviewer.common.delegates;

public interface ArrowControlDelegate {
    void doCommand(int i);
}
