/*
 * Removes the tapped picture from the activity's selectedImages and reshapes the picture grid to
 * one column per remaining picture, hiding it when none remain. The adapter is then given the
 * shortened list.
 */
package com.sylenex.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a picture picked for the reply takes it out of the reply.
 */
public class ThemePicItemClickListener implements AdapterView.OnItemClickListener {

	private final ThemeDetailActivity activity;

	public ThemePicItemClickListener(ThemeDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (activity.selectedImages == null || position >= activity.selectedImages.size()) {
			return;
		}
		activity.selectedImages.remove(position);
		if (activity.selectedImages.isEmpty()) {
			activity.picGrid.setVisibility(View.GONE);
		} else {
			// With three pictures left, the grid gets three columns and stays a single row.
			activity.picGrid.setNumColumns(activity.selectedImages.size());
		}
		if (activity.picAdapter != null) {
			activity.picAdapter.updateData(activity.selectedImages);
		}
	}
}
