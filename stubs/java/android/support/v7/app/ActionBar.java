/*
 * Stand-in for the appcompat ActionBar: wraps the framework action bar that the activity's toolbar
 * provides.
 */
package android.support.v7.app;

public class ActionBar {

	private final android.app.ActionBar _actionBar;

	ActionBar(android.app.ActionBar actionBar) {
		_actionBar = actionBar;
	}

	public void setDisplayShowTitleEnabled(boolean showTitle) {
		_actionBar.setDisplayShowTitleEnabled(showTitle);
	}
}
