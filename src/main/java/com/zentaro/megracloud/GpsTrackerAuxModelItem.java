/*
 * Holds one model entry: identifier and description strings plus four int limits for geo-fences
 * and for SOS, family and whitelist contacts, all fixed at construction.
 */
package com.zentaro.megracloud;

public class GpsTrackerAuxModelItem {

    private String _identifier;
    private String _description;
    private int _limitGeoFences;
    private int _limitSosContacts;
    private int _limitFamilyContacts;
    private int _limitWhitelistContacts;

    /**
     * Limits are stored unchecked, so nothing here rejects a zero or negative value. The four int
     * parameters share one type, so callers must pass them in exactly the declared order.
     */
    public GpsTrackerAuxModelItem(String identifier, String description, int limitGeoFences, int limitSosContacts, int limitFamilyContacts, int limitWhitelistContacts) {
        _identifier = identifier;
        _description = description;
        _limitGeoFences = limitGeoFences;
        _limitSosContacts = limitSosContacts;
        _limitFamilyContacts = limitFamilyContacts;
        _limitWhitelistContacts = limitWhitelistContacts;
    }

    public String getIdentifier() {
        return _identifier;
    }

    public String getDescription() {
        return _description;
    }

    public int getLimitGeoFences() {
        return _limitGeoFences;
    }

    public int getLimitSosContacts() {
        return _limitSosContacts;
    }

    public int getLimitFamilyContacts() {
        return _limitFamilyContacts;
    }

    public int getLimitWhitelistContacts() {
        return _limitWhitelistContacts;
    }
}
