/*
 * Holds one recorded event for display, built either from a RecorderFile or from a cloud
 * snapshot's capture type, time stamp and optional image item. Both constructors start with no
 * bitmap and the async-load flag cleared. Callers then set that flag and store a decoded Bitmap
 * through the setters.
 */
package com.zentaro.ipcviewer.common.model;

import android.graphics.Bitmap;

import com.zentaro.megracloud.RecorderHistorySnapshotItem;

import java.text.DateFormat;
import java.util.Date;

public class EventFile {

    /**
     * A public flag that no code here reads or sets.
     */
    public boolean _isSelected;

    private String _fileName;
    private int _captureType;
    private Date _captureDate;
    private boolean _isCloudFile;
    private String _snapShotUrl;
    private boolean _snapShotAsyncLoadStarted;
    private Bitmap _snapshotBitmap;

    public EventFile(RecorderFile recorderFile) {
        // A null RecorderFile throws before any field is set.
        if (recorderFile == null)
            throw new NullPointerException();

        _fileName = recorderFile.getFilename();
        _captureDate = recorderFile.getCaptureDate();
        _captureType = recorderFile.getCaptureType();

        _isCloudFile = false;
        _snapShotUrl = null;
        _snapShotAsyncLoadStarted = false;
        _snapshotBitmap = null;
    }

    /**
     * Builds a cloud entry. The file name is the empty string, and the time stamp goes to
     * java.util.Date as milliseconds since the epoch.
     */
    public EventFile(int captureType, long snapshotTimeStamp, RecorderHistorySnapshotItem recorderHistorySnapshotItem) {
        _fileName = "";
        _captureType = captureType;
        _captureDate = new Date(snapshotTimeStamp);
        _isCloudFile = true;
        _snapShotUrl = null;
        _snapShotAsyncLoadStarted = false;
        _snapshotBitmap = null;

        // A null snapshot item is accepted and leaves the URL null.
        if (recorderHistorySnapshotItem != null) {
            _snapShotUrl = recorderHistorySnapshotItem.getImageUrl();
        }
    }

    public String getFilename() {
        return _fileName;
    }

    public int getCaptureType() {
        return _captureType;
    }

    public Date getCaptureDate() {
        return _captureDate;
    }

    /**
     * Returns the empty string when no date is set. Otherwise it uses a short date and medium time
     * in the device's default locale, so the text depends on locale.
     */
    public String getCaptureDateFormatted() {
        String result = "";
        if (_captureDate != null) {
            DateFormat dateFormatter = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
            result = dateFormatter.format(_captureDate);
        }

        return result;
    }

    public boolean isCloudFile() {
        return _isCloudFile;
    }

    public String getSnapshotURL() {
        return _snapShotUrl;
    }

    public boolean getSnapshotAsyncLoadStarted() {
        return _snapShotAsyncLoadStarted;
    }

    /**
     * The class only resets this flag in its constructors. Setting and checking it is left to
     * callers.
     */
    public void setSnapshotAsyncLoadStarted(boolean started) {
        _snapShotAsyncLoadStarted = started;
    }

    public void setImageBitmap(Bitmap bitmap) {
        _snapshotBitmap = bitmap;
    }

    public Bitmap getImageBitmap() {
        return _snapshotBitmap;
    }
}
