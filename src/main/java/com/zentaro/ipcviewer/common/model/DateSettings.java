/*
 * Keeps the three date values in a form that can sit inside a camera's pairs. Camera writes a
 * marker pair before encode, and when it reads that marker it hands the stream to the stream
 * constructor here. A new object starts with empty strings and NTP off, and the stream constructor
 * builds on those defaults.
 */
package com.zentaro.ipcviewer.common.model;

import com.google.gson.annotations.Expose;
import com.zentaro.ipcviewer.common.compat.NameValuePair;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Date and time settings of the camera (time zone name and NTP), saved as name-value pairs ended
 * by an empty pair.
 */
public class DateSettings {

    @Expose
    private static final String KEY_TZNAME = "tzName";
    @Expose
    private static final String KEY_USENTP = "useNtp";
    @Expose
    private static final String KEY_SERVER = "server";

    @Expose
    private String _tzName;
    @Expose
    private boolean _useNtp;
    @Expose
    private String _server;

    public DateSettings() {
        _tzName = "";
        _useNtp = false;
        _server = "";
    }

    /**
     * Stores the values exactly as given, with no checks.
     */
    public DateSettings(String tzName, boolean useNtp, String server) {
        _tzName = tzName;
        _useNtp = useNtp;
        _server = server;
    }

    /**
     * Reads pairs until an empty one. A key that is absent keeps its default, an unknown key
     * matches no case and is passed over, and the order of the keys does not matter.
     */
    public DateSettings(ObjectInputStream objectInputStream) throws IOException {
        this();
        if (objectInputStream == null)
            throw new NullPointerException();

        while (true) {
            NameValuePair nameValuePair = new NameValuePair(objectInputStream);
            if (!nameValuePair.hasData())
                break;

            switch (nameValuePair.getName()) {
                case KEY_TZNAME:
                    _tzName = nameValuePair.getValue();
                    break;
                case KEY_USENTP:
                    // Boolean.parseBoolean returns true only for "true" in any letter case. Any
                    // other text, including "", turns NTP off instead of failing.
                    _useNtp = Boolean.parseBoolean(nameValuePair.getValue());
                    break;
                case KEY_SERVER:
                    _server = nameValuePair.getValue();
                    break;
            }
        }
    }

    public void encode(ObjectOutputStream objectOutputStream) throws IOException {
        if (objectOutputStream == null)
            throw new NullPointerException();

        new NameValuePair(KEY_TZNAME, _tzName).encode(objectOutputStream);
        new NameValuePair(KEY_USENTP, Boolean.toString(_useNtp)).encode(objectOutputStream);
        new NameValuePair(KEY_SERVER, _server).encode(objectOutputStream);
        // The closing empty pair is what stops the stream constructor's loop. Without it a reader
        // would go on into the camera pairs that follow.
        new NameValuePair().encode(objectOutputStream);
    }

    public String getTzName() {
        return _tzName;
    }

    public void setTzName(String tzName) {
        _tzName = tzName;
    }

    public boolean getUseNtp() {
        return _useNtp;
    }

    public void setUseNtp(boolean useNtp) {
        _useNtp = useNtp;
    }

    public String getServer() {
        return _server;
    }

    public void setServer(String server) {
        _server = server;
    }
}
