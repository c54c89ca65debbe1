package com.zentaro.ipcviewer.common.timeline;

/**
 * Base of the pieces drawn into the plot of the PlayerSeekBar: an element has an x position in
 * the plot and a draw size, all in pixels.
 */
public class SeekBarBaseElement {

    // x position of this element in the plot (not in the visible part of the view)
    protected int _offset;

    // draw size
    protected int _drawWidth;
    protected int _drawHeight;

    /**
     * default constructor
     */
    public SeekBarBaseElement() {
        _offset = 0;
        _drawWidth = 0;
        _drawHeight = 0;
    }

    public int getOffset() {
        return _offset;
    }

    public int getDrawWidth() {
        return _drawWidth;
    }
}
