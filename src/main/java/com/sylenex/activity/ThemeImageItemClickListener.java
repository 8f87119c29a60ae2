/*
 * Opens the image browser at the tapped picture, passing the theme's full list of image URLs, the
 * tapped position and the tapped view.
 */
package com.sylenex.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on one of the theme's pictures: all its pictures full screen, starting at that one.
 */
public class ThemeImageItemClickListener implements AdapterView.OnItemClickListener {

	private final ThemeDetailActivity activity;

	public ThemeImageItemClickListener(ThemeDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A missing list, or a position past its end, is ignored.
		if (activity.imageUrls != null && position < activity.imageUrls.size()) {
			activity.startImageBrowse(activity, true, true, activity.imageUrls, position, view);
		}
	}
}
