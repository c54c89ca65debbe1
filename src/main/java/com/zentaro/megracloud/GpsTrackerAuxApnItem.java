/*
 * Holds one APN entry with identifier, description, country, hostname, username and password
 * strings; each value is set once by the constructor and only read back through getters.
 */
package com.zentaro.megracloud;

public class GpsTrackerAuxApnItem {

    private String _identifier;
    private String _description;
    private String _country;
    private String _hostname;
    private String _username;
    private String _password;

    /**
     * Values are stored as passed, without any null or format check, so a null argument comes back
     * as null from its getter.
     */
    public GpsTrackerAuxApnItem(String identifier, String description, String country, String hostname, String username, String password) {
        _identifier = identifier;
        _description = description;
        _country = country;
        _hostname = hostname;
        _username = username;
        _password = password;
    }

    public String getIdentifier() {
        return _identifier;
    }

    public String getDescription() {
        return _description;
    }

    public String getCountry() {
        return _country;
    }

    public String getHostname() {
        return _hostname;
    }

    public String getUsername() {
        return _username;
    }

    public String getPassword() {
        return _password;
    }
}
