package com.zentaro.ipcviewer.common.userinterface.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zentaro.ipcviewer.common.userinterface.FirstSetupFragment;

/**
 * The three first-run pages. Each page is a FirstSetupFragment whose "count" argument is its
 * position + 1; the last one shows the start button.
 */
public class SwipeAdapter extends FragmentStatePagerAdapter {

	private static final int PAGE_COUNT = 3;

	public SwipeAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// A new fragment per call; the state pager adapter saves and restores its state.
		Fragment fragment = new FirstSetupFragment();
		Bundle bundle = new Bundle();
		// Positions 0 to 2 become counts 1 to 3; count 3 is the last page.
		bundle.putInt("count", position + 1);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}
}
