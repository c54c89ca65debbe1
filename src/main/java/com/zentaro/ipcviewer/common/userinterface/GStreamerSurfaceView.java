package com.zentaro.ipcviewer.common.userinterface;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The surface GStreamer draws the video onto. The players write the size of the media into
 * media_width and media_height; the view keeps that aspect ratio inside the space it is given.
 */
public class GStreamerSurfaceView extends SurfaceView {

    /**
     * Defaults used until a player sets the media size. Both values are used as divisors, so they
     * must not be 0.
     */
    public int media_width = 320;
    public int media_height = 240;

    public GStreamerSurfaceView(Context context) {
        super(context);
    }

    public GStreamerSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GStreamerSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0, height = 0;
        int wmode = MeasureSpec.getMode(widthMeasureSpec);
        int hmode = MeasureSpec.getMode(heightMeasureSpec);
        int wsize = MeasureSpec.getSize(widthMeasureSpec);
        int hsize = MeasureSpec.getSize(heightMeasureSpec);

        // The largest size of the media's aspect ratio that fits.
        if (wmode == MeasureSpec.UNSPECIFIED && hmode == MeasureSpec.UNSPECIFIED) {
            width = media_width;
            height = media_height;
        } else if (hmode == MeasureSpec.UNSPECIFIED) {
            width = wsize;
            height = width * media_height / media_width;
        } else if (wmode == MeasureSpec.UNSPECIFIED) {
            height = hsize;
            width = height * media_width / media_height;
        } else if (wsize * media_height > hsize * media_width) {
            height = hsize;
            width = height * media_width / media_height;
        } else {
            width = wsize;
            height = width * media_height / media_width;
        }

        setMeasuredDimension(width, height);
    }
}
