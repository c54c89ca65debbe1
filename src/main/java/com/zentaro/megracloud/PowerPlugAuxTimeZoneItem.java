/*
 * Serializable holder for one time-zone name, set by the constructor and read through getName.
 */
package com.zentaro.megracloud;

import java.io.Serializable;

public class PowerPlugAuxTimeZoneItem implements Serializable {

    private static final long serialVersionUID = 1;

    private String _name;

    public PowerPlugAuxTimeZoneItem(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }
}
