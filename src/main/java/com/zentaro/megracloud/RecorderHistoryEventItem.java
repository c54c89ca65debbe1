package com.zentaro.megracloud;

/**
 * History Event
 * Includes data about a single event: type, date
 *
 */
public class RecorderHistoryEventItem {

    private int _type;
    /**
     * Millisecond UTC timestamp.
     */
    private long _dateRecorded;

    public RecorderHistoryEventItem(int type, long dateRecorded) {
        _type = type;
        _dateRecorded = dateRecorded;
    }

    /**
     * Getter
     *
     * @return Event type
     */
    public int getType() {
        return _type;
    }

    /**
     * Getter
     *
     * @return Date timestamp in ms UTC time
     */
    public long getDateRecorded() {
        return _dateRecorded;
    }

}
