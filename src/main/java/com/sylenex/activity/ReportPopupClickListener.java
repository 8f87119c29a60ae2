/*
 * Closes the floor's more popup and opens a report dialog for the floor's pid.
 */
package com.sylenex.activity;

import android.view.View;

import com.sylenex.R;
import com.sylenex.widget.ReportDialog;

/**
 * "举报" in a floor's popup: reports that floor (commentPid); the screen sends the report.
 */
public class ReportPopupClickListener implements View.OnClickListener {

	private final ThemeDetailActivity activity;
	private final String replyFloor;
	private final String commentPid;

	public ReportPopupClickListener(ThemeDetailActivity activity, String replyFloor, String commentPid) {
		this.activity = activity;
		this.replyFloor = replyFloor;
		this.commentPid = commentPid;
	}

	@Override
	public void onClick(View v) {
		// Closes the popup first if it is still showing.
		if (activity.itemMorePopup != null && activity.itemMorePopup.isShowing()) {
			activity.itemMorePopup.dismiss();
		}
		// The screen is passed twice, as the dialog's context and as its last argument; the third
		// argument is null.
		new ReportDialog(activity, R.style.SelectDialog, null, commentPid, activity).show();
	}
}
