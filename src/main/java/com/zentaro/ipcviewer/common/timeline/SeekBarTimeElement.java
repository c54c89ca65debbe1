package com.zentaro.ipcviewer.common.timeline;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;

/**
 * Time element to be drawn into the plot at a fixed time interval
 */
public class SeekBarTimeElement extends SeekBarBaseElement {

    // ID of this instance (multiplied with a width at _offset)
    private int _id;

    // displayed string
    private String _timeString;

    // paints
    private Paint _timePaint;
    /**
     * Shared by every instance; each constructor call resets it to null and the next setParameters
     * builds a new one, so all elements use the same line style.
     */
    private static Paint _linePaint;

    // spacing parameters
    private int _textHeight; // font size
    private int _timeLeftPadding; // left hand spacing of the time text
    private int _lineHeight;
    private int _lineOffset;

    /**
     * default constructor
     */
    public SeekBarTimeElement() {
        _id = 0;
        _offset = 0;
        _timePaint = null;
        // Clears the static line paint for all instances, not just this one; drawing is skipped
        // until some element calls setParameters again.
        _linePaint = null;
        _textHeight = 0;
        _timeLeftPadding = 0;
        _lineHeight = 0;
        _lineOffset = 0;
        _timeString = "";
    }

    /**
     * constructor
     * @param Id index of this time element (position in view will be Id * drawWidth)
     * @param drawWidth horizontal size of this element
     * @param drawHeight vertical size of this element
     * @param TimeString printed time string
     */
    public SeekBarTimeElement(int Id, int drawWidth, int drawHeight, @NonNull String TimeString){
        super();
        setParameters(Id, drawWidth, drawHeight, TimeString);
    }

    /**
     * (re-)set new parameters, e.g. after zoom, displaying new json data, etc.
     * @param Id index of this time element (position in view will be Id * drawWidth)
     * @param drawWidth horizontal size of this element
     * @param drawHeight vertical size of this element
     * @param TimeString printed time string
     */
    public void setParameters(int Id, int drawWidth, int drawHeight, @NonNull String TimeString){

        // The annotation does not stop a null at runtime, so the check makes a null string fail
        // here instead of later in drawText.
        if (TimeString == null) {
            throw new NullPointerException();
        }

        // base
        _offset = (Id * drawWidth);
        _drawWidth = drawWidth;
        _drawHeight = drawHeight;

        _timeString = TimeString;

        _id = Id;

        // init paints
        _timePaint = new Paint();
        _timePaint.setColor(Color.rgb(171, 171, 171));
        // At this point _textHeight still holds its old value (0 on first use); calculateDrawSizes
        // sets the real size just after.
        _timePaint.setTextSize(_textHeight);
        _timePaint.setStyle(Paint.Style.FILL);
        _timePaint.setAntiAlias(true);
        _timePaint.setTextAlign(Paint.Align.LEFT);
        _timePaint.setLinearText(true);

        if(_linePaint == null) {
            _linePaint = new Paint();
            _linePaint.setColor(Color.rgb(19, 19, 19));
            _linePaint.setStrokeWidth(3);
        }

        // Must run after the paint exists, since it sets the text size on _timePaint.
        calculateDrawSizes();
    }

    /**
     * changes the width/height of this element
     * @param WidthPx new width
     * @param HeightPx new height
     */
    public void resize(int WidthPx, int HeightPx){

        // Keeps the element at slot _id after a zoom, e.g. id 3 with width 120 gives offset 360.
        _offset = (_id * WidthPx);

        _drawWidth = WidthPx;
        _drawHeight = HeightPx;

        calculateDrawSizes();
    }
    /**
     * Splits the height into a text band (25%) and a tick line below it; e.g. height 100 gives
     * text 25, padding 5, line from y=25 to y=100.
     */
    private void calculateDrawSizes(){
        // fixed spacing parameters
        _textHeight = (int)(_drawHeight * 0.25);
        _timePaint.setTextSize(_textHeight);
        _timeLeftPadding = (int)(_drawHeight * 0.05);
        _lineHeight = _drawHeight - _textHeight;
        _lineOffset = _textHeight;
    }


    /**
     * draws this element into a canvas
     * @param xOffset x position, relative to parent canvas (e.g. top left of the parent is x=0)
     * @param aCanvas the canvas to draw to
     */
    public void drawTimeElement(float xOffset, @NonNull Canvas aCanvas){
        if (aCanvas == null) {
            return;
        }

        // Elements built with the default constructor have no paints and draw nothing.
        if(_timePaint == null || _linePaint == null){
            return;
        }

        // The text baseline sits at _textHeight, so the text fills the top band above the line.
        aCanvas.drawText(_timeString, (float)_timeLeftPadding + xOffset, (float)_textHeight, _timePaint);
        aCanvas.drawLine(xOffset, (float)(_lineOffset), xOffset, (float)(_lineOffset+_lineHeight), _linePaint);
    }
}
