/*
 * Stand-in for the constraint-layout library's ConstraintLayout: the code only casts to it and then
 * uses ViewGroup methods, so it is a RelativeLayout; its children are placed with RelativeLayout's
 * layout attributes.
 */
package android.support.constraint;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ConstraintLayout extends RelativeLayout {

	public ConstraintLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
