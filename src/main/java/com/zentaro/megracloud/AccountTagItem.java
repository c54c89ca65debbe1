/*
 * Immutable group, name and value triple for an account tag; the constructor stores the three
 * strings as given, nulls included, and the getters return them.
 */
package com.zentaro.megracloud;

public class AccountTagItem {

    private String _group;
    private String _name;
    private String _value;

    public AccountTagItem(String group, String name, String value) {
        this._group = group;
        this._name = name;
        this._value = value;
    }

    public String getGroup() {
        return _group;
    }

    public String getName() {
        return _name;
    }

    public String getValue() {
        return _value;
    }
}
