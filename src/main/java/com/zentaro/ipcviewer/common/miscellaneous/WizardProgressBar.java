/*
 * Draws a flat progress bar as a custom view: the left part of the width, in proportion to the
 * current value over the maximum, is filled with the foreground paint and the rest with the
 * background paint. setProgressValue stores the value and requests a redraw with postInvalidate.
 * setMax and the paint setters only store their argument, so their effect shows at the next
 * redraw.
 */
package com.zentaro.ipcviewer.common.miscellaneous;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class WizardProgressBar extends View {
	private int   _maxValue;
	private int   _actualValue;
	private Paint _foregroundPaint;
	private Paint _backgroundPaint;
	
	public WizardProgressBar(Context context) {
		super(context);
		sharedInit(context);
	}

	public WizardProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		sharedInit(context);
	}

	public WizardProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		sharedInit(context);
	}
	
	/**
	 * Defaults are yellow progress on black with no maximum, which draws as a fully yellow bar.
	 */
	private void sharedInit(Context context) {
		_maxValue=0;
		_actualValue=0;
		_foregroundPaint = new Paint();
		_foregroundPaint.setColor(Color.YELLOW);
		_backgroundPaint = new Paint();
		_backgroundPaint.setColor(Color.BLACK);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// With no positive maximum, or with the value at or past it, the whole view is painted in
		// the foreground paint. Otherwise, for example, max 4, value 1 and width 200 split the bar
		// at x = 50.
		if ( (_maxValue > 0) && (_maxValue > _actualValue) ) {
			int rectBackgroundPosX = (int)((_actualValue / (1.0 * _maxValue)) * getWidth());
			
			Log.i("PROGRESSBAR_CHANGED","(rectBackgroundPosX,_actualValue,_maxValue)"+rectBackgroundPosX+","+_actualValue+","+_maxValue+",");
			Rect rectProgressRect=new Rect(0,0,rectBackgroundPosX,getHeight());

			Rect rectBackgroundRect=new Rect(rectBackgroundPosX,0,getWidth(),getHeight());			
		    canvas.drawRect(rectProgressRect, _foregroundPaint);
		    canvas.drawRect(rectBackgroundRect, _backgroundPaint);			
		} else {
			Rect r=new Rect(0,0,getWidth(),getHeight());
		    canvas.drawRect(r, _foregroundPaint);
		}
	}
	
	public void setMax(int maxValue) {
		_maxValue = maxValue;
	}
	
	public void setProgressValue(int value){
		_actualValue = value;
		// postInvalidate may be called from a non-UI thread, so progress can be set from
		// background work.
		this.postInvalidate();
	}
	
	public int getProgressValue() {
		return _actualValue;
	}
	
	public void setForegroundPaint(Paint foregroundPaint) {
		if (foregroundPaint == null) {
			throw null;
		}
		
		_foregroundPaint = foregroundPaint;
	}

	public void setBackgroundPaint(Paint backgroundPaint) {
		if (backgroundPaint == null) {
			throw null;
		}
		
		_backgroundPaint = backgroundPaint;
	}
}
