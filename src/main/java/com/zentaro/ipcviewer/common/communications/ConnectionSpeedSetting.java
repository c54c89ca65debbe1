/*
 * Holds three integer speed levels, 0, 5 and 9, and cannot be instantiated.
 */
package com.zentaro.ipcviewer.common.communications;

public class ConnectionSpeedSetting {

    public static final int    FAST   = 0;
    public static final int    NORMAL = 5;
    public static final int    SLOW   = 9;

    private ConnectionSpeedSetting() {
    }

}
