/*
 * Stand-in for the support library's ViewPager: shows one page of its adapter at a time (the page
 * fills the pager); a horizontal swipe turns to the next or previous page, without animation.
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class ViewPager extends FrameLayout {

	public interface OnPageChangeListener {
		void onPageSelected(int position);
	}

	private final ArrayList<OnPageChangeListener> _listeners = new ArrayList<>();
	private final int _touchSlop;
	private PagerAdapter _adapter;
	private int _currentItem;
	private Object _currentPage;
	private float _downX;

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		_touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(PagerAdapter adapter) {
		_adapter = adapter;
		_currentItem = 0;
		showPage();
	}

	public PagerAdapter getAdapter() {
		return _adapter;
	}

	public int getCurrentItem() {
		return _currentItem;
	}

	public void setCurrentItem(int item) {
		if (_adapter == null)
			return;
		item = Math.max(0, Math.min(item, _adapter.getCount() - 1));
		if (item == _currentItem)
			return;
		// Only the shown page exists; the library's pager also keeps one page on each side ready.
		_adapter.destroyItem(this, _currentItem, _currentPage);
		_currentItem = item;
		showPage();
		for (OnPageChangeListener listener : _listeners)
			listener.onPageSelected(item);
	}

	public void addOnPageChangeListener(OnPageChangeListener listener) {
		_listeners.add(listener);
	}

	private void showPage() {
		_currentPage = _adapter.getCount() > 0 ? _adapter.instantiateItem(this, _currentItem) : null;
		_adapter.finishUpdate(this);
	}

	// A drag wider than the touch slop is taken from the page's views and turns the page.
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
			_downX = ev.getX();
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - _downX) > _touchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
			_downX = ev.getX();
		else if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(ev.getX() - _downX) > _touchSlop)
			setCurrentItem(_currentItem + (ev.getX() < _downX ? 1 : -1));
		return true;
	}
}
