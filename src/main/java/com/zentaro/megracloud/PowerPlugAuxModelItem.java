/*
 * Serializable holder for one power-plug model: identifier, description and socket count, fixed at
 * construction.
 */
package com.zentaro.megracloud;

import java.io.Serializable;

public class PowerPlugAuxModelItem implements Serializable {

    /**
     * The explicit value fixes the serialization version, so Java does not derive one from the
     * class layout.
     */
    private static final long serialVersionUID = 1;

    private String _identifier;
    private String _description;
    private int _socketCount;

    public PowerPlugAuxModelItem(String identifier, String description, int socketCount) {
        _identifier = identifier;
        _description = description;
        _socketCount = socketCount;
    }

    public String getIdentifier() {
        return _identifier;
    }

    public String getDescription() {
        return _description;
    }

    public int getSocketCount() {
        return _socketCount;
    }
}
