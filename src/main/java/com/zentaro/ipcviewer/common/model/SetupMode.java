/*
 * Integer codes for setup modes, held as static fields on a class that cannot be instantiated.
 */
package com.zentaro.ipcviewer.common.model;

public class SetupMode {
    public static int MANUALLY = 0;
    public static int LAN = 1;
    public static int WLAN = 2;
    public static int LAN_AND_WLAN = 3;
    public static int WLAN_WITH_PASSWORD = 4;
    public static int LAN_WITH_PASSWORD = 5;

    private SetupMode() {
    }
}
