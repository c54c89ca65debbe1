package com.zentaro.ipcviewer.common.timeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.zentaro.ipcviewer.common.ApplicationEx;
import com.zentaro.ipcviewer.common.DateHelper;
import com.zentaro.ipcviewer.common.R;
import com.zentaro.ipcviewer.common.delegates.OnClickDayViewListener;
import com.zentaro.ipcviewer.common.delegates.OnCompletionStreamDataRequest;
import com.zentaro.ipcviewer.common.delegates.OnCompletionStreamDataResponse;
import com.zentaro.ipcviewer.common.delegates.OnStreamListener;
import com.zentaro.megracloud.RecorderHistoryEventItem;
import com.zentaro.megracloud.RecorderHistorySnapshotItem;
import com.zentaro.megracloud.RecorderHistoryStreamItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Timeline of the cloud recorder. The days of the recorder range lie side by side in one plot
 * that is scrolled with the finger; the plot shows the time scale, the recorded streams, the
 * events, the snapshots and the play cursor. A tap reports the tapped stream time and the
 * snapshots next to it to the OnStreamListener.
 * All times inside are local milliseconds (see DateHelper); the recorder data comes in seconds,
 * the data request and the click report use real epoch milliseconds.
 */
public class PlayerSeekBar extends View {

    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000;
    // time covered by one time element in the hour and in the minute view
    private static final long HOUR_ELEMENT_MILLIS = 60 * 60 * 1000;
    private static final long MINUTE_ELEMENT_MILLIS = 5 * 60 * 1000;
    // width of one time element
    private static final int TIME_ELEMENT_WIDTH_DP = 64;

    private DateHelper _dateHelper;

    // listeners
    private HorizontalDayView _dateView;
    private OnStreamListener _onStreamListener;
    private OnCompletionStreamDataRequest _streamDataRequest;

    // plot
    private ArrayList<SeekBarDay> _days;
    private ArrayList<SeekBarTimeElement> _timeElements;
    private long _elementMillis;
    private int _elementWidth;
    private double _pixelsPerMilli;
    private int _scrollPos;

    // recorder data in local milliseconds: {start, end} of each stream, event times, snapshots
    private ArrayList<long[]> _streams;
    private ArrayList<Long> _events;
    private ArrayList<SeekBarSnapshotInfo> _snapshots;

    // play cursor in local milliseconds, -1 while not set
    private long _markerTime;

    // touch
    private int _touchSlop;
    private float _touchDownX;
    private float _lastTouchX;
    private boolean _isDragging;

    // paints
    private Paint _streamPaint;
    private Paint _eventPaint;
    private Paint _snapshotPaint;
    private Paint _markerPaint;

    public PlayerSeekBar(Context context) {
        super(context);
        sharedInit(context);
    }

    public PlayerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        sharedInit(context);
    }

    public PlayerSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        sharedInit(context);
    }

    private void sharedInit(Context context) {
        _dateHelper = ApplicationEx.getApplication().getDateHelper();

        _days = new ArrayList<>();
        _timeElements = new ArrayList<>();
        _streams = new ArrayList<>();
        _events = new ArrayList<>();
        _snapshots = new ArrayList<>();
        _markerTime = -1;
        _scrollPos = 0;

        _touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        _streamPaint = new Paint();
        _streamPaint.setColor(ContextCompat.getColor(context, R.color.branding_color_focus));
        _streamPaint.setStyle(Paint.Style.FILL);

        _eventPaint = new Paint();
        _eventPaint.setColor(Color.rgb(230, 120, 0));
        _eventPaint.setStrokeWidth(dpToPx(2));

        _snapshotPaint = new Paint();
        _snapshotPaint.setColor(Color.rgb(90, 90, 90));
        _snapshotPaint.setAntiAlias(true);

        _markerPaint = new Paint();
        _markerPaint.setColor(Color.rgb(220, 0, 0));
        _markerPaint.setStrokeWidth(dpToPx(2));

        setScale(HOUR_ELEMENT_MILLIS);
    }

    /**
     * links the day strip: it gets the day list, and a tapped day is shown in the seek bar
     */
    public void setDateView(HorizontalDayView dateView) {
        _dateView = dateView;
        _dateView.setOnClickDayViewListener(dayClicked);
    }

    public void setOnClickStreamListener(OnStreamListener onStreamListener) {
        _onStreamListener = onStreamListener;
    }

    public void setOnCompletionStreamDataRequest(OnCompletionStreamDataRequest streamDataRequest) {
        _streamDataRequest = streamDataRequest;
    }

    /**
     * builds the days of the recorder range, shows the last one and requests the recorder data
     * of the whole range
     * @param fromDate begin of the range in recorder seconds
     * @param toDate end of the range in recorder seconds
     */
    public void createDaysFromTo(long fromDate, long toDate) {
        long firstDayStart = startOfLocalDay(_dateHelper.getLocalTimeMillis(fromDate * 1000));
        long lastDayStart = startOfLocalDay(_dateHelper.getLocalTimeMillis(toDate * 1000));

        _days = new ArrayList<>();
        int id = 0;
        for (long dayStart = firstDayStart; dayStart <= lastDayStart; dayStart += DAY_MILLIS) {
            Date date = new Date(_dateHelper.getUtcTimeMillis(dayStart));
            _days.add(new SeekBarDay(id, dayStart, date, getDayWidth(), getHeight()));
            id++;
        }

        _streams = new ArrayList<>();
        _events = new ArrayList<>();
        _snapshots = new ArrayList<>();
        _markerTime = -1;

        // the strip gets the list before scrollToPos marks the last day as shown and updates it
        if (_dateView != null) {
            _dateView.setDayList(_days);
        }
        scrollToPos(_days.get(_days.size() - 1).getOffset());
        invalidate();

        if (_streamDataRequest != null) {
            long from = _dateHelper.getUtcTimeMillis(firstDayStart);
            long to = _dateHelper.getUtcTimeMillis(lastDayStart + DAY_MILLIS);
            _streamDataRequest.getStreamData(from, to, streamDataResponse);
        }
    }

    public ArrayList<SeekBarDay> getDays() {
        return _days;
    }

    /**
     * time scale with one element per hour
     */
    public void changeToHour() {
        changeScale(HOUR_ELEMENT_MILLIS);
    }

    /**
     * time scale with one element per five minutes
     */
    public void changeToMinute() {
        changeScale(MINUTE_ELEMENT_MILLIS);
    }

    /**
     * moves the play cursor on by the progress of the player
     * @param incMillis milliseconds played since the last call
     */
    public void addMillisToLinePos(int incMillis) {
        if (_markerTime < 0) {
            return;
        }
        _markerTime += incMillis;
        // called from the player's thread
        postInvalidate();
    }

    /**
     * moves the play cursor and scrolls it into view
     * @param millis local milliseconds
     */
    public void setMarkerToTime(long millis) {
        _markerTime = millis;
        scrollToTime(millis);
        invalidate();
    }

    /**
     * acts as if the time was tapped
     * @param millis local milliseconds
     */
    public void streamClick(long millis) {
        if (_days.isEmpty()) {
            return;
        }
        scrollToTime(millis);
        clickTime(millis);
    }

    /**
     * selects the most recent stream that ends at or after the given time and puts the cursor on
     * its start
     * @param fromMillis real epoch milliseconds
     * @param autoStart true: report the stream start to the OnStreamListener, which plays it
     */
    public void startLastStreamAuto(long fromMillis, boolean autoStart) {
        long from = _dateHelper.getLocalTimeMillis(fromMillis);

        long[] lastStream = null;
        for (long[] stream : _streams) {
            if (stream[1] >= from && (lastStream == null || stream[0] > lastStream[0])) {
                lastStream = stream;
            }
        }
        if (lastStream == null) {
            return;
        }

        setMarkerToTime(lastStream[0]);

        // no snapshots are handed on, so the stream is played at once
        if (autoStart && _onStreamListener != null) {
            _onStreamListener.onClickStream(_dateHelper.getUtcTimeMillis(lastStream[0]), new ArrayList<SeekBarSnapshotInfo>());
        }
    }

    // takes the recorder data (seconds) as local milliseconds
    private OnCompletionStreamDataResponse streamDataResponse = new OnCompletionStreamDataResponse() {
        @Override
        public void onCompleted(ArrayList<RecorderHistoryStreamItem> streams, ArrayList<RecorderHistoryEventItem> events, ArrayList<RecorderHistorySnapshotItem> snapshots) {
            _streams = new ArrayList<>();
            for (RecorderHistoryStreamItem item : streams) {
                _streams.add(new long[]{toLocalMillis(item.getDateStart()), toLocalMillis(item.getDateEnd())});
            }
            _events = new ArrayList<>();
            for (RecorderHistoryEventItem item : events) {
                _events.add(toLocalMillis(item.getDateRecorded()));
            }
            _snapshots = new ArrayList<>();
            for (RecorderHistorySnapshotItem item : snapshots) {
                _snapshots.add(new SeekBarSnapshotInfo(item.getImageUrl(), toLocalMillis(item.getDateRecorded())));
            }
            postInvalidate();
        }
    };

    // a day of the day strip was tapped: it is shown from its begin
    private OnClickDayViewListener dayClicked = new OnClickDayViewListener() {
        @Override
        public void onClick(SeekBarDay seekBarDay) {
            scrollToPos(seekBarDay.getOffset());
            invalidate();
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                _touchDownX = event.getX();
                _lastTouchX = event.getX();
                _isDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // a move within the touch slop still counts as a tap
                if (!_isDragging && Math.abs(event.getX() - _touchDownX) > _touchSlop) {
                    _isDragging = true;
                }
                if (_isDragging) {
                    scrollToPos(_scrollPos + (int) (_lastTouchX - event.getX()));
                    _lastTouchX = event.getX();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!_isDragging && !_days.isEmpty()) {
                    clickTime(xToTime(event.getX()));
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resizeElements();
        scrollToPos(_scrollPos);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (_days.isEmpty()) {
            return;
        }

        int width = getWidth();
        int height = getHeight();

        // streams in the lower half
        for (long[] stream : _streams) {
            float startX = timeToX(stream[0]);
            float endX = timeToX(stream[1]);
            if (endX < 0 || startX > width) {
                continue;
            }
            canvas.drawRect(startX, height * 0.5f, Math.max(endX, startX + 1), height, _streamPaint);
        }

        // time scale, the same elements for every day
        for (SeekBarDay day : _days) {
            int dayX = day.getOffset() - _scrollPos;
            if (dayX + day.getDrawWidth() < 0 || dayX > width) {
                continue;
            }
            for (SeekBarTimeElement element : _timeElements) {
                int elementX = dayX + element.getOffset();
                if (elementX + element.getDrawWidth() < 0 || elementX > width) {
                    continue;
                }
                element.drawTimeElement(elementX, canvas);
            }
        }

        for (Long event : _events) {
            float x = timeToX(event);
            if (x >= 0 && x <= width) {
                canvas.drawLine(x, height * 0.6f, x, height, _eventPaint);
            }
        }

        for (SeekBarSnapshotInfo snapshot : _snapshots) {
            float x = timeToX(snapshot.getDateRecorded());
            if (x >= 0 && x <= width) {
                canvas.drawCircle(x, height * 0.4f, dpToPx(3), _snapshotPaint);
            }
        }

        if (_markerTime >= 0) {
            float x = timeToX(_markerTime);
            canvas.drawLine(x, 0, x, height, _markerPaint);
        }
    }

    /**
     * reports a time to the OnStreamListener: the real time if it lies in a stream (the cursor
     * moves there), else -1, with the snapshots less than one time element away (an hour in the
     * hour view, five minutes in the minute view)
     * @param millis local milliseconds
     */
    private void clickTime(long millis) {
        ArrayList<SeekBarSnapshotInfo> nearbySnapshots = new ArrayList<>();
        for (SeekBarSnapshotInfo snapshot : _snapshots) {
            if (Math.abs(snapshot.getDateRecorded() - millis) < _elementMillis) {
                nearbySnapshots.add(snapshot);
            }
        }

        long streamMillis = -1;
        for (long[] stream : _streams) {
            if (millis >= stream[0] && millis <= stream[1]) {
                streamMillis = _dateHelper.getUtcTimeMillis(millis);
                _markerTime = millis;
                invalidate();
                break;
            }
        }

        if (_onStreamListener != null) {
            _onStreamListener.onClickStream(streamMillis, nearbySnapshots);
        }
    }

    // sets the time span of a time element and builds the elements for one day
    private void setScale(long elementMillis) {
        _elementMillis = elementMillis;
        _elementWidth = (int) dpToPx(TIME_ELEMENT_WIDTH_DP);
        _pixelsPerMilli = _elementWidth / (double) _elementMillis;

        _timeElements = new ArrayList<>();
        int count = (int) (DAY_MILLIS / _elementMillis);
        for (int id = 0; id < count; id++) {
            long minutes = id * _elementMillis / 60000;
            String timeString = String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
            _timeElements.add(new SeekBarTimeElement(id, _elementWidth, getHeight(), timeString));
        }
        resizeElements();
    }

    // zooms; the cursor, or the middle of the view when the cursor is not in view, keeps its place
    private void changeScale(long elementMillis) {
        float focusX = getWidth() / 2f;
        if (_markerTime >= 0 && timeToX(_markerTime) >= 0 && timeToX(_markerTime) <= getWidth()) {
            focusX = timeToX(_markerTime);
        }
        long focusTime = xToTime(focusX);

        setScale(elementMillis);

        scrollToPos((int) ((focusTime - getFirstDayStart()) * _pixelsPerMilli - focusX));
        invalidate();
    }

    private void resizeElements() {
        for (SeekBarTimeElement element : _timeElements) {
            element.resize(_elementWidth, getHeight());
        }
        for (SeekBarDay day : _days) {
            day.resize(getDayWidth(), getHeight());
        }
    }

    // scrolls the time into the middle of the view unless it is in view already
    private void scrollToTime(long millis) {
        float x = timeToX(millis);
        if (x < 0 || x > getWidth()) {
            scrollToPos(_scrollPos + (int) x - getWidth() / 2);
        }
    }

    // sets the scroll position within the plot and marks the day in the middle of the view as shown
    private void scrollToPos(int scrollPos) {
        int maxScrollPos = Math.max(0, _days.size() * getDayWidth() - getWidth());
        _scrollPos = Math.max(0, Math.min(scrollPos, maxScrollPos));

        if (_days.isEmpty()) {
            return;
        }
        int shownDay = (_scrollPos + getWidth() / 2) / getDayWidth();
        shownDay = Math.min(shownDay, _days.size() - 1);
        if (_days.get(shownDay).isDayShown()) {
            return;
        }
        for (int pos = 0; pos < _days.size(); pos++) {
            _days.get(pos).setDayShown(pos == shownDay);
        }
        if (_dateView != null) {
            _dateView.updateDateView();
        }
    }

    private int getDayWidth() {
        return (int) (_elementWidth * (DAY_MILLIS / _elementMillis));
    }

    private long getFirstDayStart() {
        return _days.isEmpty() ? 0 : _days.get(0).getDayStart();
    }

    private float timeToX(long millis) {
        return (float) ((millis - getFirstDayStart()) * _pixelsPerMilli - _scrollPos);
    }

    private long xToTime(float x) {
        return getFirstDayStart() + (long) ((x + _scrollPos) / _pixelsPerMilli);
    }

    private long toLocalMillis(long recorderSeconds) {
        return _dateHelper.getLocalTimeMillis(recorderSeconds * 1000);
    }

    // start of the local day that contains the local time
    private static long startOfLocalDay(long localMillis) {
        return localMillis - Math.floorMod(localMillis, DAY_MILLIS);
    }

    private float dpToPx(int dp) {
        return dp * getResources().getDisplayMetrics().density;
    }
}
