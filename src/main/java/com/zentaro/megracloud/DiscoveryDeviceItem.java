/*
 * Serializable immutable record of one discovered device: index, identifier, type and class, fixed
 * at construction and read through getters.
 */
package com.zentaro.megracloud;

import java.io.Serializable;

public class DiscoveryDeviceItem implements Serializable {

    private static final long serialVersionUID = 1L;
    private int _index;
    private String _identifier;
    private int _type;
    private int _class;

    public DiscoveryDeviceItem(int index, String identifier, int type, int deviceClass) {
        this._index = index;
        this._identifier = identifier;
        this._type = type;
        this._class = deviceClass;
    }

    public int getIndex() {
        return _index;
    }

    public String getIdentifier() {
        return _identifier;
    }

    public int getType() {
        return _type;
    }

    /**
     * Named getClass_ because Object.getClass() is final, so a getter of that name cannot be
     * declared here.
     */
    public int getClass_() {
        return _class;
    }
}
