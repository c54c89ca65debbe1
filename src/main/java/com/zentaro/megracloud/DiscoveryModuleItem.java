/*
 * Serializable immutable record of a discovered module's type, name and enabled flag, set once in
 * the constructor.
 */
package com.zentaro.megracloud;

import java.io.Serializable;

public class DiscoveryModuleItem implements Serializable {

    /**
     * Changing the fields changes the serialized form; keep this id in step if stored or
     * transferred instances must still deserialize.
     */
    private static final long serialVersionUID = 1L;
    private int _type;
    private String _name;
    private boolean _enabled;

    public DiscoveryModuleItem(int type, String name, boolean enabled) {
        this._type = type;
        this._name = name;
        this._enabled = enabled;
    }

    public int getType() {
        return _type;
    }

    public String getName() {
        return _name;
    }

    public boolean getEnabled() {
        return _enabled;
    }
}
