/*
 * Holds one device reported to RedirectorAccessor.onCtrlDeviceGet: the endpoint, name and class,
 * set once in the constructor and exposed through getters. Serializable with a fixed version
 * identifier.
 */
package com.zentaro.megracloud;

import java.io.Serializable;

public class RedirectorDeviceItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String _endpoint;
    private String _name;
    private String _class;

    public RedirectorDeviceItem(String endpoint, String name, String class_) {

        this._endpoint = endpoint;
        this._name = name;
        this._class = class_;
    }

    public String getEndpoint() { return this._endpoint; }
    public String getName() { return this._name; }
    public String getClass_() { return this._class; }
}
