/*
 * Integer constants for two transfer modes; instantiation is blocked.
 */
package com.zentaro.ipcviewer.common.model;

public class TransferMode {
    public static final int ACTIV = 0;
    public static final int PASV = 1;

    private TransferMode() {
    }
}
