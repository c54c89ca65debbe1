/*
 * Shows the first-run introduction as swipeable pages, with a ViewPager fed by SwipeAdapter and a
 * TabLayout of dots that follows the pager.
 */
package com.zentaro.ipcviewer.common.userinterface;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.zentaro.ipcviewer.common.R;
import com.zentaro.ipcviewer.common.userinterface.adapters.SwipeAdapter;

public class FirstSetupActivity extends FragmentActivity {

	ViewPager viewPager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_setup);
		
		this.viewPager = (ViewPager)findViewById(R.id.first_setup_pager);
		SwipeAdapter swipeAdatper = new SwipeAdapter(getSupportFragmentManager());
		viewPager.setAdapter(swipeAdatper);

		TabLayout tabLayout = (TabLayout) findViewById(R.id.tabDots);
		// setupWithViewPager makes one tab per adapter page and keeps the selected dot in step
		// with swipes.
		tabLayout.setupWithViewPager(viewPager);
	}
}
