/*
 * Builds a horizontal strip of snapshot thumbnails from a list of SeekBarSnapshotInfo items,
 * choosing the phone or tablet element layout. Each element carries its item and the shared click
 * listener, shows the recorded time as text, and starts its own SnapshotDownloaderTask for the
 * item's URL. clearScreenshots empties and hides the strip; createSnapshots makes it visible
 * again. isEmpty reports emptiness from the layout's child count.
 */
package com.zentaro.ipcviewer.common.timeline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentaro.ipcviewer.common.ApplicationEx;
import com.zentaro.ipcviewer.common.DateHelper;
import com.zentaro.ipcviewer.common.R;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

public class HorizontalSnapShot {
    private Context _context;
    private LinearLayout _horizontalLinearLayout;
    private View.OnClickListener _onClick;
    private boolean _isTablet;

    public HorizontalSnapShot(@NotNull Context context, @NotNull LinearLayout horizontalLinearLayout, @NotNull HorizontalScrollView horizontalScrollView,
                              @NotNull View.OnClickListener onClickListener, boolean isTablet) {
        _context = context;
        _horizontalLinearLayout = horizontalLinearLayout;
        _onClick = onClickListener;
        _isTablet = isTablet;
    }

    /**
     * Replaces the whole strip, removing previous thumbnails first. An empty list leaves the strip
     * empty but still visible.
     */
    public void createSnapshots(@NotNull ArrayList<SeekBarSnapshotInfo> snapshotList) {
        _horizontalLinearLayout.removeAllViews();

        // The date helper is fetched once and reused for every item's caption.
        final DateHelper dateHelper = ApplicationEx.getApplication().getDateHelper();


        for (SeekBarSnapshotInfo item : snapshotList) {

            LayoutInflater inflater = LayoutInflater.from(_context);
            View snapshotElement = (!_isTablet ?
                    inflater.inflate(R.layout.snapshot_element, _horizontalLinearLayout, false)
                    : inflater.inflate(R.layout.snapshot_element_tablet, _horizontalLinearLayout, false));

            SnapshotImageView evidenceImageView = (SnapshotImageView) snapshotElement.findViewById(R.id.snapshotView);
            evidenceImageView.setSnapshotItem(item);
            // One listener instance serves every thumbnail, so it has to tell items apart through
            // the clicked view, which holds its item via setSnapshotItem.
            evidenceImageView.setOnClickListener(_onClick);
            final TextView snapshotDate = (TextView) snapshotElement.findViewById(R.id.snapshotDate);
            // The recorded date goes through getUtcTimeMillis and is then formatted by
            // getTimeString for display.
            final String localizedRecorded = dateHelper.getTimeString(dateHelper.getUtcTimeMillis(item.getDateRecorded()));
            snapshotDate.setText(localizedRecorded);
            // Each thumbnail starts its own asynchronous download of the item's URL, so images can
            // arrive in any order after the strip is laid out.
            SnapshotDownloaderTask snapshotDownloaderTask = new SnapshotDownloaderTask(evidenceImageView, 0.5f);
            snapshotDownloaderTask.execute(new String[]{item.getUrl()});

            _horizontalLinearLayout.addView(snapshotElement);
        }

        // This reverses the GONE state that clearScreenshots sets.
        _horizontalLinearLayout.setVisibility(View.VISIBLE);

        _horizontalLinearLayout.invalidate();
    }

    public void clearScreenshots() {
        _horizontalLinearLayout.removeAllViews();
        _horizontalLinearLayout.invalidate();
        // GONE also removes the strip from layout, not just from view.
        _horizontalLinearLayout.setVisibility(View.GONE);
    }

    public boolean isEmpty() {
        // Returns true after clearScreenshots, or after createSnapshots was given an empty list.
        return _horizontalLinearLayout.getChildCount() <= 0;
    }
}
