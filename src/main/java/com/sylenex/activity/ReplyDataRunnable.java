/*
 * Sets the reply target ids and hint of the web theme screen, then focuses the reply box and opens
 * the keyboard. Nothing happens if the input box does not exist yet.
 */
package com.sylenex.activity;

/**
 * Points the web theme screen's reply box at its target and opens the keyboard: the theme itself
 * (toTheme), a floor (floorPid, no reply id) or a reply inside the floor (replyToPid).
 */
public class ReplyDataRunnable implements Runnable {

	private final ThemeDetailWebActivity activity;
	private final String floorPid;
	private final String replyToPid;
	private final boolean toTheme;

	public ReplyDataRunnable(ThemeDetailWebActivity activity, String floorPid, String replyToPid, boolean toTheme) {
		this.activity = activity;
		this.floorPid = floorPid;
		this.replyToPid = replyToPid;
		this.toTheme = toTheme;
	}

	@Override
	public void run() {
		if (activity.inputEdit == null) {
			return;
		}
		// A null or "0" floor id also means the theme, even when toTheme is false.
		if (toTheme || floorPid == null || "0".equals(floorPid)) {
			activity.replyPid = "0";
			activity.replyFpid = "0";
			activity.inputEdit.setHint("回复楼主");
		} else if (replyToPid == null || "0".equals(replyToPid) || replyToPid.length() == 0) {
			activity.replyPid = floorPid;
			activity.replyFpid = floorPid;
			activity.inputEdit.setHint("回复该楼层");
		} else {
			// For example, floor "12" and reply "40" give replyPid "40" and replyFpid "12".
			activity.replyPid = replyToPid;
			activity.replyFpid = floorPid;
			activity.inputEdit.setHint("回复该回复");
		}
		// The emoji toggle is unchecked so that the keyboard shows rather than the emoji panel.
		activity.emojiToggle.setChecked(false);
		activity.inputEdit.requestFocus();
		activity.showInput(activity.inputEdit);
	}
}
