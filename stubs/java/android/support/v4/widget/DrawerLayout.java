/*
 * Stand-in for the support library's DrawerLayout: a FrameLayout whose children with a start/left
 * or end/right layout_gravity are drawers. A closed drawer is INVISIBLE (one made GONE stays GONE),
 * the open one VISIBLE over the content. Opening and closing are not animated but, as the real
 * drawer's slide runs over the next frames, take effect after the current call: the listeners then
 * get onDrawerStateChanged(STATE_SETTLING), onDrawerSlide, onDrawerOpened or onDrawerClosed and
 * onDrawerStateChanged(STATE_IDLE), and isDrawerOpen changes with them.
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class DrawerLayout extends FrameLayout {

	public static final int STATE_IDLE = 0;
	public static final int STATE_SETTLING = 2;

	public interface DrawerListener {
		void onDrawerSlide(View drawerView, float slideOffset);

		void onDrawerOpened(View drawerView);

		void onDrawerClosed(View drawerView);

		void onDrawerStateChanged(int newState);
	}

	private final ArrayList<DrawerListener> _listeners = new ArrayList<>();
	private View _openDrawer;

	public DrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addDrawerListener(DrawerListener listener) {
		_listeners.add(listener);
	}

	public boolean isDrawerOpen(int gravity) {
		View drawer = findDrawer(gravity);
		return drawer != null && drawer == _openDrawer;
	}

	public void openDrawer(int gravity) {
		moveDrawer(gravity, true);
	}

	public void closeDrawer(int gravity) {
		moveDrawer(gravity, false);
	}

	private void moveDrawer(int gravity, final boolean open) {
		final View drawer = findDrawer(gravity);
		if (drawer == null)
			throw new IllegalArgumentException("No drawer view found with gravity " + gravity);
		post(new Runnable() {
			@Override
			public void run() {
				if ((drawer == _openDrawer) == open)
					return;
				for (DrawerListener listener : _listeners)
					listener.onDrawerStateChanged(STATE_SETTLING);
				for (DrawerListener listener : _listeners)
					listener.onDrawerSlide(drawer, open ? 1f : 0f);
				// One drawer at a time: opening another hides the first without onDrawerClosed;
				// the library's layout can keep both open.
				_openDrawer = open ? drawer : null;
				showOpenDrawer();
				for (DrawerListener listener : _listeners) {
					if (open)
						listener.onDrawerOpened(drawer);
					else
						listener.onDrawerClosed(drawer);
				}
				for (DrawerListener listener : _listeners)
					listener.onDrawerStateChanged(STATE_IDLE);
			}
		});
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		showOpenDrawer();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		showOpenDrawer();
		super.onLayout(changed, left, top, right, bottom);
	}

	private void showOpenDrawer() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (drawerSide(child) != 0 && child.getVisibility() != GONE)
				child.setVisibility(child == _openDrawer ? VISIBLE : INVISIBLE);
		}
	}

	private View findDrawer(int gravity) {
		int side = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
		for (int i = 0; i < getChildCount(); i++) {
			if (drawerSide(getChildAt(i)) == side)
				return getChildAt(i);
		}
		return null;
	}

	/**
	 * Gravity.LEFT or Gravity.RIGHT for a drawer, 0 for content.
	 */
	private int drawerSide(View child) {
		int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
		if (gravity == LayoutParams.UNSPECIFIED_GRAVITY)
			return 0;
		int side = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
		return side == Gravity.LEFT || side == Gravity.RIGHT ? side : 0;
	}
}
