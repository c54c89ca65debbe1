/*
 * Adds up the measured height of every adapter row, the list's top and bottom padding and the
 * dividers between rows, and sets that total as the list's layout height.
 */
package com.zentaro.ipcviewer.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Stretches a list inside a scrolling page so that every row shows without the list scrolling.
 */
public final class ResizeHelper {

    private ResizeHelper() {
    }

    public static void ResizeListViewHeightToChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null)
            return;

        // The rows may be no wider than the list's current width, so a list that has not been laid
        // out yet (width 0) measures its rows at zero width.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int height = listView.getPaddingTop() + listView.getPaddingBottom();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, listView);
            row.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
            height += row.getMeasuredHeight();
        }
        // Dividers sit only between rows: 3 rows add 2 dividers, and an empty adapter adds none.
        height += listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }
}
