/*
 * Opens the list of everyone who praised the theme. Whichever avatar was tapped, the same screen
 * opens, because only the theme's threadId is passed, under the extra key tid.
 */
package com.sylenex.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on the praisers' avatars of a theme: the list of everyone who praised it.
 */
public class ThemePraiseItemClickListener implements AdapterView.OnItemClickListener {

	private final ThemeDetailActivity activity;

	public ThemePraiseItemClickListener(ThemeDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(activity, AllPraiseActivity.class);
		intent.putExtra("tid", activity.threadId);
		activity.startActivity(intent);
	}
}
