package com.zentaro.megracloud;

/**
 * History Stream
 * Includes data about a single stream: url, start and end date
 *
 */
public class RecorderHistoryStreamItem {

    private String _videoUrl;
    private long _dateStart;
    private long _dateEnd;

    /**
     * Nothing checks that dateStart is not after dateEnd; both are stored as given.
     */
    public RecorderHistoryStreamItem(String videoUrl, long dateStart, long dateEnd) {
        _videoUrl = videoUrl;
        _dateStart = dateStart;
        _dateEnd = dateEnd;
    }

    /**
     * Getter
     *
     * @return Video url
     */
    public String getVideoUrl() {
        return _videoUrl;
    }

    /**
     * Getter
     *
     * @return Start date timestamp in ms UTC time
     */
    public long getDateStart() {
        return _dateStart;
    }

    /**
     * Getter
     *
     * @return End date timestamp in ms UTC time
     */
    public long getDateEnd() {
        return _dateEnd;
    }

}
