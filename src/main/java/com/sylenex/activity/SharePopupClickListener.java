/*
 * Closes the floor popup, shows the loading dialog and starts ShareTask, which later closes that
 * dialog and opens the share sheet.
 */
package com.sylenex.activity;

import android.view.View;

/**
 * "分享" in a floor's popup: shares the theme the floor belongs to.
 */
public class SharePopupClickListener implements View.OnClickListener {

	private final ThemeDetailActivity activity;
	private final String commentSuid;
	private final String replyFloor;

	public SharePopupClickListener(ThemeDetailActivity activity, String commentSuid, String replyFloor) {
		this.activity = activity;
		this.commentSuid = commentSuid;
		this.replyFloor = replyFloor;
	}

	@Override
	public void onClick(View v) {
		if (activity.itemMorePopup != null && activity.itemMorePopup.isShowing()) {
			activity.itemMorePopup.dismiss();
		}
		activity.showLoadDialog(true);
		// ShareTask reads the theme's first picture address when it is created, so the address is
		// taken at tap time.
		new ShareTask(activity).execute();
	}
}
