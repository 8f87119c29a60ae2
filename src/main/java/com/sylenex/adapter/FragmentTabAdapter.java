/*
 * Feeds a ViewPager from a fixed fragment array: page n is fragments[n] and the page count is the
 * array length.
 */
package com.sylenex.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pager adapter over a fixed array of fragments, one page each, in array order.
 */
public class FragmentTabAdapter extends FragmentPagerAdapter {

	private Fragment[] fragments;

	public FragmentTabAdapter(FragmentManager fm, Fragment[] fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter asks for a fragment only when its FragmentManager has none for this
		// position yet.
		return fragments[position];
	}

	@Override
	public int getCount() {
		return fragments.length;
	}
}
