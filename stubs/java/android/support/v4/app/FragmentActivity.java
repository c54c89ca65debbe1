/*
 * Stand-in for the support library's FragmentActivity: an Activity whose support fragment manager
 * is the framework one.
 */
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

	private FragmentManager _supportFragmentManager;

	public FragmentManager getSupportFragmentManager() {
		if (_supportFragmentManager == null)
			_supportFragmentManager = new FragmentManager(getFragmentManager());
		return _supportFragmentManager;
	}
}
