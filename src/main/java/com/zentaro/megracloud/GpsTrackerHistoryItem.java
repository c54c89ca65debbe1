/*
 * Holds one history point: an int type, int latitude and longitude, an address string and the long
 * recorded date, all fixed at construction.
 */
package com.zentaro.megracloud;

public class GpsTrackerHistoryItem {

    private int _type;
    private int _latitude;
    private int _longitude;
    private String _address;
    /**
     * Stored as received; this class does not interpret or convert the date value.
     */
    private long _dateRecorded;

    public GpsTrackerHistoryItem(int type, int latitude, int longitude, String address, long dateRecorded) {
        _type = type;
        _latitude = latitude;
        _longitude = longitude;
        _address = address;
        _dateRecorded = dateRecorded;
    }

    public int getType() {
        return _type;
    }

    public int getLatitude() {
        return _latitude;
    }

    public int getLongitude() {
        return _longitude;
    }

    public String getAddress() {
        return _address;
    }

    public long getDateRecorded() {
        return _dateRecorded;
    }
}
