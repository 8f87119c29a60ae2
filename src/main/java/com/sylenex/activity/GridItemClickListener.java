/*
 * Splits taps on the publish grid by position. Cells below the count of picPaths browse the chosen
 * pictures, and the cell after them opens PhoneAlbumActivity to add more, passing the current
 * selection and the limit.
 */
package com.sylenex.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.sylenex.adapter.PicGridAdapter;

/**
 * 发帖界面图片格子的点击：最后的“添加”格打开相册（多选，最多9张，结果码2带回 hasSelects），
 * 其余格子浏览已选的图片。
 */
public class GridItemClickListener implements AdapterView.OnItemClickListener {

	private final PublishTopicActivity activity;

	public GridItemClickListener(PublishTopicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int count = activity.picPaths == null ? 0 : activity.picPaths.size();
		// With three pictures, positions 0 to 2 browse and position 3, the add cell, opens the
		// album. A null picPaths counts as 0.
		if (position >= count) {
			Intent intent = new Intent(activity, PhoneAlbumActivity.class);
			intent.putExtra("openStyle", 2);
			intent.putStringArrayListExtra("hasSelects", activity.picPaths);
			intent.putExtra("hasSelect", count);
			intent.putExtra("maxSelect", PicGridAdapter.MAX_PICS);
			// The album's answer comes back to PublishTopicActivity with request code 1.
			activity.startActivityForResult(intent, 1);
		} else {
			activity.startImageBrowse(activity, false, true, activity.picPaths, position, view);
		}
	}
}
