/*
 * Stand-in for the support library's FragmentManager: carries the activity's framework fragment
 * manager to the pager adapter.
 */
package android.support.v4.app;

public class FragmentManager {

	final android.app.FragmentManager _manager;

	FragmentManager(android.app.FragmentManager manager) {
		_manager = manager;
	}
}
