/*
 * Stand-in for the appcompat Toolbar: the framework Toolbar under the support name, so it can become
 * the activity's action bar (AppCompatActivity.setSupportActionBar).
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Toolbar extends android.widget.Toolbar {

	public Toolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
