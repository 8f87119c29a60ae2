/*
 * Syncs the browser's index with the pager, then asks the screen to save the picture at that
 * index.
 */
package com.sylenex.activity;

import android.view.View;

/**
 * The picture browser's download button: saves the picture being shown.
 */
public class ShareClickListener implements View.OnClickListener {

	private final ImageListBrowseActivity activity;

	public ShareClickListener(ImageListBrowseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The page shown may be the one the browser opened at, which no page change reported.
		activity.imageIndex = activity.viewPager.getCurrentItem();
		// The sync comes first so that the save uses the page on screen.
		activity.saveCurrentImage();
	}
}
