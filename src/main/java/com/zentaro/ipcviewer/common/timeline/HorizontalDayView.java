/*
 * Shows a list of SeekBarDay items as a row of date labels inside a caller-supplied horizontal
 * LinearLayout. Each label is inflated per day, styled by whether that day is shown, and turned
 * into a clickable child. A click is mapped back to its day and forwarded to the registered
 * listener. The child position must equal the list index: the click handler and updateDateView
 * both depend on this, and notifyDataSetChanged builds the children in list order. setDayList must
 * be called before updateDateView, because updateDateView reads the list without a null check.
 */
package com.zentaro.ipcviewer.common.timeline;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentaro.ipcviewer.common.R;
import com.zentaro.ipcviewer.common.delegates.OnClickDayViewListener;

import org.jetbrains.annotations.NotNull;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class HorizontalDayView {
    private ArrayList<SeekBarDay> _dayList;
    private Context _context;
    private LinearLayout _horizontalLinearLayout;
    private OnClickDayViewListener _onClickDayViewListener;
    /**
     * Finds the clicked view among the layout's children by reference. If the view is not a child,
     * for example the layout itself, the index stays -1 and the click is ignored.
     */
    private View.OnClickListener dateViewClicked = new View.OnClickListener() {
        @Override
        public void onClick(View clickedView) {

            int foundChildPos = -1;
            for (int childPos = 0; childPos < _horizontalLinearLayout.getChildCount(); childPos++) {
                View dateView = _horizontalLinearLayout.getChildAt(childPos);
                if (dateView == clickedView) {

                    foundChildPos = childPos;
                    break;
                }
            }
            if (foundChildPos < 0) return;

            if (null != _onClickDayViewListener) {
                // The child index is used directly as the list index, which is valid only while
                // the children mirror _dayList one-to-one.
                _onClickDayViewListener.onClick(_dayList.get(foundChildPos));
            }
        }
    };

    public HorizontalDayView(@NotNull Context context, @NotNull LinearLayout horizontalLinearLayout, @NotNull HorizontalScrollView horizontalScrollView) {
        _context = context;
        _horizontalLinearLayout = horizontalLinearLayout;
        // The layout itself also gets this handler, but a click on it never matches a child, so
        // nothing is forwarded.
        _horizontalLinearLayout.setOnClickListener(dateViewClicked);
    }

    public void setDayList(@NotNull ArrayList<SeekBarDay> dayList) {
        _dayList = dayList;
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        // Without a list there is nothing to draw, and the current children are kept.
        if (_dayList == null) return;
        // Old children are removed first so a rebuild does not append duplicates and break the
        // index mapping.
        _horizontalLinearLayout.removeAllViews();
        // Produces day.month. with a trailing dot, for example 5 March becomes "05.03.".
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.");

        LayoutInflater inflater = LayoutInflater.from(_context);

        for (SeekBarDay day : _dayList) {
            String dateString = sdf.format(day.getDate());

            // The view is inflated with attachToRoot set to false and added explicitly below, so
            // the children stay in list order.
            View dateView = inflater.inflate(R.layout.date_view_element, _horizontalLinearLayout, false);
            TextView dateTextView = (TextView) dateView.findViewById(R.id.dateText);
            dateTextView.setText(dateString);
            changeDateText(dateTextView, day.isDayShown());
            dateView.setOnClickListener(dateViewClicked);
            _horizontalLinearLayout.addView(dateView);
        }

        _horizontalLinearLayout.invalidate();
    }

    public void setOnClickDayViewListener(@NotNull OnClickDayViewListener onClickDayViewListener) {
        _onClickDayViewListener = onClickDayViewListener;
    }

    /**
     * Shown days get bold text in the branding focus color; other days get normal text in gray
     * rgb(145, 145, 145).
     */
    private void changeDateText(TextView dateText, final boolean boldFont) {
        if (boldFont) {
            dateText.setTypeface(null, Typeface.BOLD);
            dateText.setTextColor(ContextCompat.getColor(_context, R.color.branding_color_focus));
        } else {
            dateText.setTypeface(null, Typeface.NORMAL);
            dateText.setTextColor(Color.rgb(145, 145, 145));
        }
    }

    private void makeShownDayVisible(final int index, int viewWidth) {
    }

    /**
     * Restyles the existing labels in place, without re-inflating them, after the shown flags in
     * _dayList change.
     */
    public void updateDateView() {

        // A size mismatch means the list changed without a rebuild, so restyling by position would
        // target the wrong labels; the method skips the update instead.
        if (_horizontalLinearLayout.getChildCount() != _dayList.size()) {
            return;
        }

        for (int pos = 0; pos < _dayList.size(); pos++) {
            View dayView = _horizontalLinearLayout.getChildAt(pos);
            TextView dateText = (TextView) dayView.findViewById(R.id.dateText);
            changeDateText(dateText, _dayList.get(pos).isDayShown());

            if (_dayList.get(pos).isDayShown()) {
                makeShownDayVisible(pos, dayView.getMeasuredWidth());
            }

        }

    }
}
