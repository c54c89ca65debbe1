/*
 * Serializable holder for one power plug: handle, MAC, firmware, an int position, creation and
 * last-contact dates and a model identifier, all fixed at construction.
 */
package com.zentaro.megracloud;

import java.io.Serializable;

public class PowerPlugDeviceItem implements Serializable {

    /**
     * Java serialization compares this value when reading a stream back, and a mismatch makes the
     * read fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1;

    private String _handle;
    private String _mac;
    private String _firmware;
    private int _latitude;
    private int _longitude;
    private long _dateCreated;
    private long _dateLastContact;
    private String _identifierModel;

    /**
     * Eight positional arguments with neighbouring same-type pairs (latitude and longitude, the
     * two dates), so a swapped pair compiles and stores the values in the wrong fields.
     */
    public PowerPlugDeviceItem(String handle, String mac, String firmware, int latitude, int longitude, long dateCreated, long dateLastContact, String identifierModel) {
        _handle = handle;
        _mac = mac;
        _firmware = firmware;
        _latitude = latitude;
        _longitude = longitude;
        _dateCreated = dateCreated;
        _dateLastContact = dateLastContact;
        _identifierModel = identifierModel;
    }

    public String getHandle() {
        return _handle;
    }

    public String getMac() {
        return _mac;
    }

    public String getFirmware() {
        return _firmware;
    }

    public int getLatitude() {
        return _latitude;
    }

    public int getLongitude() {
        return _longitude;
    }

    public long getDateCreated() {
        return _dateCreated;
    }

    public long getDateLastContact() {
        return _dateLastContact;
    }

    public String getIdentifierModel() {
        return _identifierModel;
    }
}
