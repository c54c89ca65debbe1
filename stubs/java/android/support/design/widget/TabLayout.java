/*
 * Stand-in for the design library's TabLayout, as a row of dots: setupWithViewPager puts one dot per
 * page of the pager's adapter, marks (selects) the dot of the current page and follows page changes;
 * a click on a dot turns the pager to its page.
 */
package android.support.design.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class TabLayout extends LinearLayout {

	public TabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	public void setupWithViewPager(final ViewPager viewPager) {
		removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		int count = adapter != null ? adapter.getCount() : 0;
		float density = getResources().getDisplayMetrics().density;
		int size = Math.round(8 * density);
		int margin = Math.round(4 * density);
		ColorStateList colors = new ColorStateList(new int[][] { { android.R.attr.state_selected }, {} },
				new int[] { 0xFF757575, 0xFFBDBDBD });
		for (int i = 0; i < count; i++) {
			final int position = i;
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(colors);
			View tab = new View(getContext());
			tab.setBackground(dot);
			tab.setSelected(i == viewPager.getCurrentItem());
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(position);
				}
			});
			LayoutParams params = new LayoutParams(size, size);
			params.setMargins(margin, margin, margin, margin);
			addView(tab, params);
		}
		// Each call adds one more listener; the design library's TabLayout removes the one of an
		// earlier setup.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < getChildCount(); i++)
					getChildAt(i).setSelected(i == position);
			}
		});
	}
}
