/*
 * Reloads the make-friend page through MakeFriendActivity.loadWebPage on each tap of the title
 * bar's right icon.
 */
package com.sylenex.activity;

import android.view.View;

/**
 * 交友页标题栏右侧的城市图标：回到本城市的交友列表页（重新加载）。
 */
public class MakeFriendRightClickListener implements View.OnClickListener {

	private final MakeFriendActivity activity;

	public MakeFriendRightClickListener(MakeFriendActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loadWebPage();
	}
}
