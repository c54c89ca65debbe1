/*
 * Holds one contact as an int type code, a name and a phone string, fixed by the constructor and
 * exposed only through getters.
 */
package com.zentaro.megracloud;

public class GpsTrackerContactItem {

    private int _type;
    private String _name;
    private String _phone;

    public GpsTrackerContactItem(int type, String name, String phone) {
        _type = type;
        _name = name;
        _phone = phone;
    }

    public int getType() {
        return _type;
    }

    public String getName() {
        return _name;
    }

    public String getPhone() {
        return _phone;
    }
}
