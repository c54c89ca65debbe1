package com.zentaro.ipcviewer.common.compat;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Container to store paired data.
 */
public class NameValuePair {

    private String _name;
    private String _value;

    /**
     * Construct holder.
     */
    public NameValuePair() {
        _name = null;
        _value = null;
    }

    /**
     * Construct holder.
     * @param name Data key.
     * @param value Data value.
     */
    public NameValuePair(String name, String value) {
        _name = name;
        _value = value;
    }

    /**
     * Construct holder.
     * @param stream ObjectInputStream.
     */
    public NameValuePair(ObjectInputStream stream) throws IOException {
        _name = null;
        _value = null;

        // Reads the layout written by encode: a presence flag, then name and value as UTF strings.
        boolean hasData = stream.readBoolean();
        if (!hasData) {
            return;
        }

        _name = stream.readUTF();
        _value = stream.readUTF();
    }

    /**
     * Encode data into stream.
     * @param stream ObjectOutputStream.
     */
    public void encode(ObjectOutputStream stream) throws IOException {
        // A null name writes only false, so the value is dropped; a null value round-trips as "".
        if (_name == null) {
            stream.writeBoolean(false);
        } else {
            stream.writeBoolean(true);
            stream.writeUTF(_name == null ? "" : _name);
            stream.writeUTF(_value == null ? "" : _value);
        }
    }

    /**
     * Check data content.
     * @return true if data stored.
     */
    public boolean hasData() {
        // Presence depends on the name alone; a pair with only a value counts as empty.
        return _name != null;
    }

    /**
     * Return key value.
     * @return Name.
     */
    public String getName() {
        return _name;
    }

    /**
     * Update key value.
     * @param name Name.
     */
    public void setName(String name) {
        _name = name;
    }

    /**
     * Return data value;
     * @return Value.
     */
    public String getValue() {
        return _value;
    }

    /**
     * Update data value.
     * @param value Value.
     */
    public void setValue(String value) {
        _value = value;
    }
}
