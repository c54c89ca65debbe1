/*
 * Holds one geo-fence: an int type, a name, an int position and radius, and an SMS alarm flag, set
 * once by the constructor and read through getters.
 */
package com.zentaro.megracloud;

public class GpsTrackerGeoFenceItem {

    private int _type;
    private String _name;
    private int _latitude;
    private int _longitude;
    /**
     * Radius is a bare int with no unit or range enforced by this class.
     */
    private int _radius;
    private boolean _smsAlarm;

    public GpsTrackerGeoFenceItem(int type, String name, int latitude, int longitude, int radius, boolean smsAlarm) {
        _type = type;
        _name = name;
        _latitude = latitude;
        _longitude = longitude;
        _radius = radius;
        _smsAlarm = smsAlarm;
    }

    public int getType() {
        return _type;
    }

    public String getName() {
        return _name;
    }

    public int getLatitude() {
        return _latitude;
    }

    public int getLongtitude() {
        return _longitude;
    }

    public int getRadius() {
        return _radius;
    }

    public boolean getSmsAlarm() {
        return _smsAlarm;
    }
}
