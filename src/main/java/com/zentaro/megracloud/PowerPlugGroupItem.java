/*
 * Serializable holder for one socket group: a sub-address, a name, requested and status power-on
 * and power-off ints, and a consumption int, all fixed at construction.
 */
package com.zentaro.megracloud;

import java.io.Serializable;

public class PowerPlugGroupItem implements Serializable {

    private static final long serialVersionUID = 1;

    private String _subAddress;
    private String _name;
    /**
     * Requested and status counterparts are separate fields; this class keeps no relation between
     * them and checks no range.
     */
    private int _requestedPowerOn;
    private int _requestedPowerOff;
    private int _statusPowerOn;
    private int _statusPowerOff;
    private int _statusConsumption;

    /**
     * After name come six ints in a row, so arguments must follow the declared order; swapped ints
     * compile without error.
     */
    public PowerPlugGroupItem(String subAddress, String name, int requestedPowerOn, int requestedPowerOff, int statusPowerOn, int statusPowerOff, int statusConsumption) {
        _subAddress = subAddress;
        _name = name;
        _requestedPowerOn = requestedPowerOn;
        _requestedPowerOff = requestedPowerOff;
        _statusPowerOn = statusPowerOn;
        _statusPowerOff = statusPowerOff;
        _statusConsumption = statusConsumption;
    }

    public String getSubAddress() {
        return _subAddress;
    }

    public String getName() {
        return _name;
    }

    public int getRequestedPowerOn() {
        return _requestedPowerOn;
    }

    public int getRequestedPowerOff() {
        return _requestedPowerOff;
    }

    public int getStatusPowerOn() {
        return _statusPowerOn;
    }

    public int getStatusPowerOff() {
        return _statusPowerOff;
    }

    public int getStatusConsumption() {
        return _statusConsumption;
    }
}
