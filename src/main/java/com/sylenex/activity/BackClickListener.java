/*
 * Sends the title bar's back tap through onBackPressed, so each screen's own back handling decides
 * what happens.
 */
package com.sylenex.activity;

import android.app.Activity;
import android.view.View;

/**
 * 标题栏的返回键：与按下系统返回键相同（PublishTopicActivity 先确认是否放弃发帖，
 * ImageListBrowseActivity 直接关闭）。
 */
public class BackClickListener implements View.OnClickListener {

	private final Activity activity;

	public BackClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}
}
