/*
 * Stand-in for the support library's FragmentStatePagerAdapter: each page is the fragment getItem
 * makes, added to the pager (the container) when the pager shows it and removed when it leaves.
 * Page state is not kept.
 */
package android.support.v4.app;

import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

public abstract class FragmentStatePagerAdapter extends PagerAdapter {

	private final FragmentManager _fragmentManager;
	private FragmentTransaction _transaction;

	public FragmentStatePagerAdapter(FragmentManager fm) {
		_fragmentManager = fm;
	}

	public abstract Fragment getItem(int position);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// getItem runs at each showing; the library's adapter reuses a fragment it still holds for
		// that position.
		Fragment fragment = getItem(position);
		transaction().add(container.getId(), fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		transaction().remove((Fragment) object);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (_transaction != null) {
			_transaction.commitNowAllowingStateLoss();
			_transaction = null;
		}
	}

	private FragmentTransaction transaction() {
		if (_transaction == null)
			_transaction = _fragmentManager._manager.beginTransaction();
		return _transaction;
	}
}
