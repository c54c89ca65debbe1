/*
 * Serializable immutable key and value pair from discovery; both strings are stored as given and
 * returned unchanged.
 */
package com.zentaro.megracloud;

import java.io.Serializable;

public class DiscoveryFactoryItem implements Serializable {

    private static final long serialVersionUID = 1L;
    private String _key;
    private String _value;

    public DiscoveryFactoryItem(String key, String value) {
        this._key = key;
        this._value = value;
    }

    public String getKey() {
        return _key;
    }

    public String getValue() {
        return _value;
    }
}
