/*
 * Stand-in for the support library's PagerAdapter: what ViewPager asks of its pages.
 */
package android.support.v4.view;

import android.view.ViewGroup;

public abstract class PagerAdapter {

	public abstract int getCount();

	/**
	 * Adds the page at position to the container; returns the object that stands for it.
	 */
	public abstract Object instantiateItem(ViewGroup container, int position);

	public abstract void destroyItem(ViewGroup container, int position, Object object);

	/**
	 * Called once the pager's changes of one step are all asked for.
	 */
	public void finishUpdate(ViewGroup container) {
	}
}
