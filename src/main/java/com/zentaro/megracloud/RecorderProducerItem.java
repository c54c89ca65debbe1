package com.zentaro.megracloud;

import java.io.Serializable;

/**
 * Producer Item
 * Handle, name, dates
 *
 */
public class RecorderProducerItem implements Serializable {

    /**
     * Changing the field set without changing this version makes older serialized copies fail or
     * load wrongly.
     */
    private static final long serialVersionUID = 1L;

    private String _handle;
    private String _name;
    /**
     * Both dates are millisecond timestamps.
     */
    private long _dateCreated;
    private long _dateLastTransmission;

    public RecorderProducerItem(String handle, String name, long dateCreated, long dateLastTransmission) {
        _handle = handle;
        _name = name;
        _dateCreated = dateCreated;
        _dateLastTransmission = dateLastTransmission;
    }

    /**
     * Getter
     *
     * @return Handle of producer
     */
    public String getHandle() {
        return _handle;
    }

    /**
     * Getter
     *
     * @return Name of producer
     */
    public String getName() {
        return _name;
    }

    /**
     * Getter
     *
     * @return Timestamp: creation of producer in milliseconds
     */
    public long getDateCreated() {
        return _dateCreated;
    }

    /**
     * Getter
     *
     * @return Timestamp: last received data in milliseconds
     */
    public long getDateLastTransmission() {
        return _dateLastTransmission;
    }

}
