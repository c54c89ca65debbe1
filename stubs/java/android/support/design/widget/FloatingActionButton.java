/*
 * Stand-in for the design library's FloatingActionButton: the code only casts to it and sets a click
 * listener, so it is a framework ImageButton showing its android:src.
 */
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {

	public FloatingActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
