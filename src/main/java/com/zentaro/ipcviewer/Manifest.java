/*
 * Holds the custom permission name for cloud-to-device messages as a constant.
 */
package com.zentaro.ipcviewer;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE    = "com.zentaro.ipcviewer.permission.C2D_MESSAGE";
    }
}
