package com.zentaro.megracloud;

/**
 * History Snapshot
 * Includes data about a single snapshot: date, url
 *
 */
public class RecorderHistorySnapshotItem {

    private String _imageUrl;
    /**
     * Millisecond UTC timestamp; the URL is stored as given, null included.
     */
    private long _dateRecorded;

    public RecorderHistorySnapshotItem(String imageUrl, long dateRecorded) {
        _imageUrl = imageUrl;
        _dateRecorded = dateRecorded;
    }

    /**
     * Getter
     *
     * @return Image url
     */
    public String getImageUrl() {
        return _imageUrl;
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
