/*
 * Starts the topic list with the selection flag set, under request code 2, from the publish
 * screen's topic area.
 */
package com.sylenex.activity;

import android.content.Intent;
import android.view.View;

/**
 * 发帖界面的话题栏：打开全部话题的选择模式，选中的话题以结果码22（topicId、topicName）带回。
 */
public class PicAreaClickListener implements View.OnClickListener {

	private final PublishTopicActivity activity;

	public PicAreaClickListener(PublishTopicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, AllTopicNameActivity.class);
		intent.putExtra("isSelectTopic", true);
		activity.startActivityForResult(intent, 2);
	}
}
