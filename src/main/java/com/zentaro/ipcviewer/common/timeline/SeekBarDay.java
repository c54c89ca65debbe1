package com.zentaro.ipcviewer.common.timeline;

import android.support.annotation.NonNull;

import java.util.Date;

/**
 * One day of the PlayerSeekBar plot. The days lie side by side, day Id at x = Id * drawWidth.
 */
public class SeekBarDay extends SeekBarBaseElement {

    /**
     * An event and a cloud snapshot belong together if their recording times (recorder seconds)
     * are less than this apart.
     */
    public static final long SNAPSHOT_RANGE_EVENTVIEW_SECONDS = 30;

    // index of this day (position in the plot will be Id * drawWidth)
    private int _id;

    // begin of the day in local milliseconds (see DateHelper)
    private long _dayStart;

    // the day as a real date (local midnight), for printing and date pickers
    private Date _date;

    // true while this day is shown in the seek bar
    private boolean _isDayShown;

    /**
     * constructor
     * @param Id index of this day
     * @param dayStart begin of the day in local milliseconds
     * @param date local midnight of the day as a real date
     * @param drawWidth horizontal size of a day
     * @param drawHeight vertical size of a day
     */
    public SeekBarDay(int Id, long dayStart, @NonNull Date date, int drawWidth, int drawHeight) {
        super();
        _id = Id;
        _dayStart = dayStart;
        _date = date;
        _isDayShown = false;
        resize(drawWidth, drawHeight);
    }

    /**
     * changes the width/height of this day, e.g. after zoom
     * @param WidthPx new width
     * @param HeightPx new height
     */
    public void resize(int WidthPx, int HeightPx) {
        _offset = (_id * WidthPx);
        _drawWidth = WidthPx;
        _drawHeight = HeightPx;
    }

    public Date getDate() {
        return _date;
    }

    public long getDayStart() {
        return _dayStart;
    }

    public boolean isDayShown() {
        return _isDayShown;
    }

    public void setDayShown(boolean dayShown) {
        _isDayShown = dayShown;
    }
}
