/*
 * Keeps the picture browser's current index in step with the pager and refreshes its counter text;
 * the two scroll callbacks do nothing.
 */
package com.sylenex.activity;

import android.support.v4.view.ViewPager;

/**
 * The picture browser moved to another picture: remember it and show "n/total".
 */
public class PageChangeListener implements ViewPager.OnPageChangeListener {

	private final ImageListBrowseActivity activity;

	public PageChangeListener(ImageListBrowseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {
		activity.imageIndex = position;
		// Position is zero-based, so the first of 5 pictures shows "1/5".
		activity.pageText.setText((position + 1) + "/" + activity.imageList.size());
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
