/*
 * Serializable holder for one socket: a device handle string, a sub-address, a name, requested and
 * status power flags, and a consumption int, all fixed at construction.
 */
package com.zentaro.megracloud;

import java.io.Serializable;

public class PowerPlugSocketItem implements Serializable {

    private static final long serialVersionUID = 1;

    private String _deviceHandle;
    private String _subAddress;
    private String _name;
    /**
     * Requested and status power are separate booleans; this class does not relate them.
     */
    private boolean _requestedPower;
    private boolean _statusPower;
    private int _statusConsumption;

    /**
     * The two boolean parameters sit next to each other, so passing them in swapped order compiles
     * and mixes requested with status.
     */
    public PowerPlugSocketItem(String deviceHandle, String subAddress, String name, boolean requestedPower, boolean statusPower, int statusConsumption) {
        _deviceHandle = deviceHandle;
        _subAddress = subAddress;
        _name = name;
        _requestedPower = requestedPower;
        _statusPower = statusPower;
        _statusConsumption = statusConsumption;
    }

    public String getDeviceHandle() {
        return _deviceHandle;
    }

    public String getSubAddress() {
        return _subAddress;
    }

    public String getName() {
        return _name;
    }

    public boolean getRequestedPower() {
        return _requestedPower;
    }

    public boolean getStatusPower() {
        return _statusPower;
    }

    public int getStatusConsumption() {
        return _statusConsumption;
    }
}
