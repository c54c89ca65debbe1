/*
 * Stand-in for the appcompat AppCompatActivity: a FragmentActivity whose support action bar is the
 * framework one, so setSupportActionBar makes the toolbar the action bar (it then shows the title).
 * The theme must have no action bar of its own, as with AppCompat.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {

	public void setSupportActionBar(Toolbar toolbar) {
		setActionBar(toolbar);
	}

	/**
	 * null while the activity has no action bar.
	 */
	public ActionBar getSupportActionBar() {
		// A new wrapper on every call, while appcompat keeps returning the same ActionBar.
		android.app.ActionBar actionBar = getActionBar();
		return actionBar != null ? new ActionBar(actionBar) : null;
	}
}
