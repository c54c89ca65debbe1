/*
 * Holds one domain reported through DynamicDnsAccessor.onCtrlDomainGet: its name plus the two long
 * date values exactly as received, read back through getters with no setters.
 */
package com.zentaro.megracloud;

public class DynamicDnsDomainItem {

    private String _name;
    private long _dateCreated;
    private long _dateLastUpdate;

    public DynamicDnsDomainItem(String name, long dateCreated, long dateLastUpdate) {
        _name = name;
        _dateCreated = dateCreated;
        _dateLastUpdate = dateLastUpdate;
    }

    public String getName() {
        return _name;
    }

    public long getDateCreated() {
        return _dateCreated;
    }

    public long getDateLastUpdate() {
        return _dateLastUpdate;
    }
}
