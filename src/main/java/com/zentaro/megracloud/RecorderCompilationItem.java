package com.zentaro.megracloud;

/**
 * Compilation Item
 * Includes information about a compilation
 *
 */
public class RecorderCompilationItem {

    private String _job;
    private String _name;
    /**
     * Mode, state and UTC offset are plain ints passed through unchanged; their meaning and units
     * are defined by the source that builds this item.
     */
    private int _mode;
    private int _state;
    private int _utcOffset;
    private String _archiveUrl;
    /**
     * All three dates are millisecond timestamps in UTC, as the getters state.
     */
    private long _dateCreated;
    private long _dateStart;
    private long _dateEnd;

    /**
     * Argument order differs from the field declaration order: utcOffset comes before mode and
     * state. Callers must pass values in this parameter order.
     */
    public RecorderCompilationItem(String job, String name, int utcOffset, int mode, int state, String archiveUrl, long dateCreated, long dateStart, long dateEnd) {
        _job = job;
        _name = name;
        _utcOffset = utcOffset;
        _mode = mode;
        _state = state;
        _archiveUrl = archiveUrl;
        _dateCreated = dateCreated;
        _dateStart = dateStart;
        _dateEnd = dateEnd;
    }

    /**
     * Getter
     *
     * @return Job identifier
     */
    public String getJob() {
        return _job;
    }

    /**
     * Getter
     *
     * @return Compilation name
     */
    public String getName() {
        return _name;
    }

    /**
     * Getter
     *
     * @return UTC offset
     */
    public int getUtcOffset() {
        return _utcOffset;
    }

    /**
     * Getter
     *
     * @return Compilation mode
     */
    public int getMode() {
        return _mode;
    }

    /**
     * Getter
     *
     * @return Compilation state
     */
    public int getState() {
        return _state;
    }

    /**
     * Getter
     *
     * @return Archive URL
     * An URL to the compilation
     */
    public String getArchiveUrl() {
        return _archiveUrl;
    }

    /**
     * Getter
     *
     * @return Created date in UTC miliseconds
     */
    public long getDateCreated() {
        return _dateCreated;
    }

    /**
     * Getter
     *
     * @return Start date in UTC miliseconds
     */
    public long getDateStart() {
        return _dateStart;
    }

    /**
     * Getter
     *
     * @return End date in UTC miliseconds
     */
    public long getDateEnd() {
        return _dateEnd;
    }

}
