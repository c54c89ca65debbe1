/*
 * Holds a snapshot item and an integer tag next to the displayed image; SnapshotDownloaderTask
 * records the tag when a download starts, and when it finishes it shows the scaled bitmap only if
 * the tag is unchanged, otherwise it clears the image.
 */
package com.zentaro.ipcviewer.common.timeline;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * simple helper class around a image view to save snapshot items
 */
public class SnapshotImageView extends ImageView {

    private SeekBarSnapshotInfo _snapshotItem;
    /**
     * This is 0 until setCustomTag is called; change it whenever the view gets new content so a
     * pending download started for the old content clears the image instead of showing its bitmap.
     */
    private int _customTag;

    public SnapshotImageView(Context context) {
        super(context);
    }

    public SnapshotImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SnapshotImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SnapshotImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setSnapshotItem(SeekBarSnapshotInfo anItem){
        _snapshotItem = anItem;
    }

    public SeekBarSnapshotInfo getSnapshotItem(){
        return _snapshotItem;
    }

    public int getCustomTag(){
        return _customTag;
    }

    public void setCustomTag(int aCustomTag){

        _customTag = aCustomTag;

    }

}
