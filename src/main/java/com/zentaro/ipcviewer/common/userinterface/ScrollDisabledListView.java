/*
 * A ListView that consumes move events so dragging never scrolls it, which lets it sit inside a
 * scrolling parent while taps on rows still go through.
 */
package com.zentaro.ipcviewer.common.userinterface;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * Nonscrolling list view allowing to nest it in scrollable container
 */
public class ScrollDisabledListView extends ListView {
    /**
     * Row under the finger at ACTION_DOWN, compared at ACTION_UP to tell a tap from a drag.
     */
    private int mPosition;

    public ScrollDisabledListView(Context context) {
        super(context);
    }

    public ScrollDisabledListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollDisabledListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked() & MotionEvent.ACTION_MASK;

        // The down event is recorded and passed on so the row shows as pressed; each move is then
        // reported as handled without reaching the list, so the list never scrolls.
        if (action == MotionEvent.ACTION_DOWN) {
            mPosition = pointToPosition((int) event.getX(), (int) event.getY());
            return super.dispatchTouchEvent(event);
        } else if (action == MotionEvent.ACTION_MOVE) {
            // Do nothing to ignore the scrolling
            return true;
        } else if (action == MotionEvent.ACTION_UP) {
            int currentPosition = pointToPosition((int) event.getX(), (int) event.getY());
            // If the finger lifts over another row, or off the list where pointToPosition gives
            // INVALID_POSITION, the pressed state is cleared and the up event is consumed, so no
            // click fires.
            if (currentPosition != mPosition) {
                // The listItem moved
                setPressed(false);
                invalidate();
                return true;
            }
            super.dispatchTouchEvent(event);
        }

        return super.dispatchTouchEvent(event);
    }
}
