/*
 * Stand-in for the appcompat ActionBarDrawerToggle: puts a "burger" icon as the toolbar's navigation
 * button, which opens and closes the start drawer while the drawer indicator is enabled; the
 * button's content description tells what a click does (the open or close string). With the
 * indicator disabled the toolbar has no navigation button.
 */
package android.support.v7.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

	private final DrawerLayout _drawerLayout;
	private final Toolbar _toolbar;
	private final int _openDrawerContentDescRes;
	private final int _closeDrawerContentDescRes;
	private final Drawable _indicator;
	private boolean _indicatorEnabled = true;

	public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
			int openDrawerContentDescRes, int closeDrawerContentDescRes) {
		_drawerLayout = drawerLayout;
		_toolbar = toolbar;
		_openDrawerContentDescRes = openDrawerContentDescRes;
		_closeDrawerContentDescRes = closeDrawerContentDescRes;
		_indicator = new BurgerDrawable(toolbar.getContext());
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With the indicator disabled, a click does nothing here; the real toggle then
				// calls the listener set through setToolbarNavigationClickListener.
				if (!_indicatorEnabled)
					return;
				// Drawer lock modes are not checked, unlike the real toggle.
				if (_drawerLayout.isDrawerOpen(GravityCompat.START))
					_drawerLayout.closeDrawer(GravityCompat.START);
				else
					_drawerLayout.openDrawer(GravityCompat.START);
			}
		});
	}

	public void syncState() {
		if (_indicatorEnabled)
			showIndicator(_drawerLayout.isDrawerOpen(GravityCompat.START));
	}

	public void setDrawerIndicatorEnabled(boolean enable) {
		if (enable == _indicatorEnabled)
			return;
		_indicatorEnabled = enable;
		// Disabling removes the navigation icon here; the real toggle shows the up indicator
		// instead.
		if (enable)
			showIndicator(_drawerLayout.isDrawerOpen(GravityCompat.START));
		else
			_toolbar.setNavigationIcon(null);
	}

	private void showIndicator(boolean drawerOpen) {
		_toolbar.setNavigationIcon(_indicator);
		_toolbar.setNavigationContentDescription(drawerOpen ? _closeDrawerContentDescRes : _openDrawerContentDescRes);
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		if (_indicatorEnabled)
			showIndicator(true);
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		if (_indicatorEnabled)
			showIndicator(false);
	}

	/**
	 * The icon stays a burger; the real toggle turns it toward an arrow as slideOffset grows.
	 */
	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
	}

	@Override
	public void onDrawerStateChanged(int newState) {
	}

	/**
	 * Three bars of 18 x 2 dp in a 24 dp square, in the toolbar theme's colorControlNormal.
	 */
	private static class BurgerDrawable extends Drawable {

		private final Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final int _size;

		BurgerDrawable(Context context) {
			_size = Math.round(24 * context.getResources().getDisplayMetrics().density);
			TypedArray a = context.obtainStyledAttributes(new int[] { android.R.attr.colorControlNormal });
			_paint.setColor(a.getColor(0, Color.WHITE));
			a.recycle();
		}

		@Override
		public void draw(Canvas canvas) {
			Rect bounds = getBounds();
			float unit = bounds.height() / 24f;
			for (int i = -1; i <= 1; i++) {
				float y = bounds.exactCenterY() + i * 5 * unit;
				canvas.drawRect(bounds.left + 3 * unit, y - unit, bounds.right - 3 * unit, y + unit, _paint);
			}
		}

		@Override
		public int getIntrinsicWidth() {
			return _size;
		}

		@Override
		public int getIntrinsicHeight() {
			return _size;
		}

		@Override
		public void setAlpha(int alpha) {
			_paint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {
			_paint.setColorFilter(colorFilter);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}
}
