package com.zentaro.ipcviewer.common.model;

import java.io.Serializable;

/**
 * Account on the camera (name, password and a UserPermission code), handed between the setup
 * screens and written to the camera with Connection.querySetUser.
 */
public class CameraUser implements Serializable {

    /**
     * All fields are final, so a changed account is a new CameraUser. Serializable so it can be
     * handed between screens, and the password goes with it.
     */
    private final String _name;
    private final String _password;
    private final int _permission;

    public CameraUser(String name, String password, int permission) {
        _name = name;
        _password = password;
        _permission = permission;
    }

    public String get_name() {
        return _name;
    }

    public String get_password() {
        return _password;
    }

    public int get_permission() {
        return _permission;
    }
}
