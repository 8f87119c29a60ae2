/*
 * Sends the favourite request for the post chosen in the more menu and updates its row at once,
 * without waiting for the server's answer.
 */
package com.sylenex.activity;

import android.view.View;

import com.sylenex.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 帖子“更多”菜单的“收藏”：收藏帖子 pid（请求2015），并更新这一行。isCollect 是点之前的收藏状态。
 */
public class PopupFirstClickListener implements View.OnClickListener {

	private final ActivitiesListActivity activity;
	private final boolean isCollect;
	private final String pid;

	public PopupFirstClickListener(ActivitiesListActivity activity, boolean isCollect, String pid) {
		this.activity = activity;
		this.isCollect = isCollect;
		this.pid = pid;
	}

	@Override
	public void onClick(View v) {
		activity.morePopup.dismiss();
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", AppUtils.getUid(activity));
		// The post id travels under the "tid" key.
		params.put("tid", pid);
		// "YesFav" marks this request as adding; the unfavourite listener sends "NoFav" with the
		// same request code 2015.
		params.put("tab", "YesFav");
		activity.getDataFromServer(2015, params, false);
		activity.updateCollectView(isCollect, pid);
	}
}
