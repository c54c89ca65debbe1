package com.zentaro.ipcviewer.common.timeline;

/**
 * A cloud snapshot as the seek bar knows it: image address and recording time.
 */
public class SeekBarSnapshotInfo {

    // image address
    private String _url;

    // recording time in local milliseconds (see DateHelper)
    private long _dateRecorded;

    public SeekBarSnapshotInfo(String url, long dateRecorded) {
        _url = url;
        _dateRecorded = dateRecorded;
    }

    public String getUrl() {
        return _url;
    }

    /**
     * @return recording time in local milliseconds; DateHelper.getUtcTimeMillis gives the real time
     */
    public long getDateRecorded() {
        return _dateRecorded;
    }
}
