/*
 * Holds one tracker device: identity strings (handle, name, IMEI, phone, firmware), status values
 * (position, address, battery, GPS and GSM levels), two long dates, and model and APN identifier
 * strings. Each field is set once in the constructor and read through getters only.
 */
package com.zentaro.megracloud;

public class GpsTrackerDeviceItem {

    private String _handle;
    private String _name;
    private String _imei;
    private String _phone;
    private String _firmware;
    /**
     * Latitude and longitude are kept as the ints received; this class applies no scaling or range
     * check.
     */
    private int _statusLatitude;
    private int _statusLongitude;
    private String _statusAddress;
    /**
     * Battery, GPS and GSM levels are stored unchecked, with no range enforced here.
     */
    private int _statusBatteryLevel;
    private int _statusGpsLevel;
    private int _statusGsmLevel;
    private long _dateCreated;
    private long _dateLastContact;
    /**
     * Plain identifier strings; no reference to a model or APN item object is kept.
     */
    private String _identifierModel;
    private String _identifierApn;

    /**
     * Fifteen positional arguments, several of them neighbours that share a type: latitude and
     * longitude, the three levels, and the two dates. Swapping two of them compiles without error
     * and silently mixes the values.
     */
    public GpsTrackerDeviceItem(String handle, String name, String imei, String phone, String firmware, int statusLatitude, int statusLongitude, String statusAddress, int statusBatteryLevel, int statusGpsLevel, int statusGsmLevel, long dateCreated, long dateLastContact, String identifierModel, String identifierApn) {
        _handle = handle;
        _name = name;
        _imei = imei;
        _phone = phone;
        _firmware = firmware;
        _statusLatitude = statusLatitude;
        _statusLongitude = statusLongitude;
        _statusAddress = statusAddress;
        _statusBatteryLevel = statusBatteryLevel;
        _statusGpsLevel = statusGpsLevel;
        _statusGsmLevel = statusGsmLevel;
        _dateCreated = dateCreated;
        _dateLastContact = dateLastContact;
        _identifierModel = identifierModel;
        _identifierApn = identifierApn;
    }

    public String getHandle() {
        return _handle;
    }

    public String getName() {
        return _name;
    }

    public String getImei() {
        return _imei;
    }

    public String getPhone() {
        return _phone;
    }

    public String getFirmware() {
        return _firmware;
    }

    public int getStatusLatitude() {
        return _statusLatitude;
    }

    public int getStatusLongitude() {
        return _statusLongitude;
    }

    public String getStatusAddress() {
        return _statusAddress;
    }

    public int getStatusBatteryLevel() {
        return _statusBatteryLevel;
    }

    public int getStatusGpsLevel() {
        return _statusGpsLevel;
    }

    public int getStatusGsmLevel() {
        return _statusGsmLevel;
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

    public String getIdentifierApn() {
        return _identifierApn;
    }
}
