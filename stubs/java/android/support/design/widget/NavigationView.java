/*
 * Stand-in for the design library's NavigationView: a scrolling list with one row (icon and title)
 * per item of the menu named by the layout attribute app:menu. The menu is a framework menu (that of
 * a PopupMenu which is never shown); the rows follow its items' visibility and titles at each layout
 * pass. A click on a row performs the item, which reaches the OnNavigationItemSelectedListener.
 * Icons are tinted with the theme's textColorSecondary unless setItemIconTintList says otherwise.
 */
package android.support.design.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

public class NavigationView extends FrameLayout {

	public interface OnNavigationItemSelectedListener {
		boolean onNavigationItemSelected(MenuItem item);
	}

	/**
	 * Rows are made once, for the items the menu holds now; the design library's view follows
	 * items added or removed later.
	 */
	private final PopupMenu _menuHolder;
	private final LinearLayout _rows;
	private ColorStateList _iconTint;
	private OnNavigationItemSelectedListener _listener;

	public NavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(new int[] { android.R.attr.textColorSecondary });
		_iconTint = a.getColorStateList(0);
		a.recycle();

		_menuHolder = new PopupMenu(context, this);
		int menuRes = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "menu", 0);
		if (menuRes != 0)
			_menuHolder.inflate(menuRes);
		_menuHolder.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// No item is marked checked here; the design library's view checks a checkable
				// item when the listener returns true.
				return _listener != null && _listener.onNavigationItemSelected(item);
			}
		});

		float density = getResources().getDisplayMetrics().density;
		ScrollView scroll = new ScrollView(context);
		_rows = new LinearLayout(context);
		_rows.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(_rows);
		addView(scroll);
		Menu menu = getMenu();
		for (int i = 0; i < menu.size(); i++) {
			final int itemId = menu.getItem(i).getItemId();
			TextView row = new TextView(context);
			row.setTextAppearance(android.R.style.TextAppearance_Material_Body2);
			row.setMinHeight(Math.round(48 * density));
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(Math.round(16 * density), 0, Math.round(16 * density), 0);
			row.setCompoundDrawablePadding(Math.round(32 * density));
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getMenu().performIdentifierAction(itemId, 0);
				}
			});
			_rows.addView(row);
		}
		showIcons();
	}

	public Menu getMenu() {
		return _menuHolder.getMenu();
	}

	public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
		_listener = listener;
	}

	/**
	 * null shows the icons in their own colours.
	 */
	public void setItemIconTintList(ColorStateList tint) {
		_iconTint = tint;
		showIcons();
	}

	private void showIcons() {
		int size = Math.round(24 * getResources().getDisplayMetrics().density);
		Menu menu = getMenu();
		for (int i = 0; i < menu.size(); i++) {
			Drawable icon = menu.getItem(i).getIcon();
			if (icon != null) {
				icon = icon.mutate();
				icon.setTintList(_iconTint);
				icon.setBounds(0, 0, size, size);
			}
			((TextView) _rows.getChildAt(i)).setCompoundDrawablesRelative(icon, null, null, null);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Menu menu = getMenu();
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			TextView row = (TextView) _rows.getChildAt(i);
			row.setVisibility(item.isVisible() ? VISIBLE : GONE);
			if (!TextUtils.equals(row.getText(), item.getTitle()))
				row.setText(item.getTitle());
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
