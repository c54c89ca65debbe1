/*
 * Permission levels 0 to 2 as static integer fields.
 */
package com.zentaro.ipcviewer.common.model;

public class UserPermission {
    public static int VISITOR = 0;
    public static int OPERATOR = 1;
    public static int ADMINISTRATOR = 2;

    private UserPermission() {
    }
}
