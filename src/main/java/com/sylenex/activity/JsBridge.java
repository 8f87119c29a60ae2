/*
 * Each method is called by the page's script through the bridge on a WebView thread other than the
 * UI thread, which is why most of them post their work with runOnUiThread. Several read state that
 * the activity keeps for the page: gid and gtitle, attachmentUrls, praised and noMoreData.
 */
package com.sylenex.activity;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.common.lib.util.StringUtils;
import com.sylenex.util.AppUtils;

import java.util.ArrayList;

/**
 * window.androidjs of the web theme page (assets/themewebresource/detail.html): the page's taps
 * come here, on the page's thread, and are carried out on the screen's thread.
 */
public class JsBridge {

	private final ThemeDetailWebActivity activity;

	public JsBridge(ThemeDetailWebActivity activity) {
		this.activity = activity;
	}

	/** The circle's name: the circle page. */
	@JavascriptInterface
	public void clickGroupAction() {
		// Does nothing when the theme has no circle id.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!StringUtils.isEmpty(activity.gid)) {
					Intent intent = new Intent(activity, CommunityActivity.class);
					intent.putExtra("gid", activity.gid);
					intent.putExtra("gtitle", activity.gtitle);
					activity.startActivity(intent);
				}
			}
		});
	}

	/** Follow / unfollow the author. */
	@JavascriptInterface
	public void clickFocusAction(String followState) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// followState is not read; listenTheme is called the same way for follow and for
				// unfollow.
				activity.listenTheme();
			}
		});
	}

	/** A picture: all the theme's pictures full screen (a reply's picture alone). */
	@JavascriptInterface
	public void clickImageAction(final String src) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ArrayList<String> urls = new ArrayList<String>();
				int index = 0;
				// A theme picture opens the whole attachment list at its own place, so the third
				// of four attachments opens at index 2. Any other URL opens alone at index 0.
				if (activity.attachmentUrls != null && activity.attachmentUrls.contains(src)) {
					urls.addAll(activity.attachmentUrls);
					index = urls.indexOf(src);
				} else {
					urls.add(src);
				}
				activity.startImageBrowse(activity, true, true, urls, index, null);
			}
		});
	}

	/** An avatar: that user's page. */
	@JavascriptInterface
	public void clickHeadImgAction(final String uid) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!StringUtils.isEmpty(uid)) {
					AppUtils.toUserCenter(activity, uid);
				}
			}
		});
	}

	/** Praise / take back the praise. */
	@JavascriptInterface
	public void clickPraiseAction(String praiseState) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The page's praiseState is not read; the argument comes from the activity's
				// praised flag, "1" when true and "0" otherwise.
				activity.praiseTheme(activity.praised ? "1" : "0");
			}
		});
	}

	/** "回复" under the theme: a new floor. */
	@JavascriptInterface
	public void clickReplyThemeAction() {
		// Unlike the bridge methods above, this calls setReplyData without posting to the UI
		// thread.
		activity.setReplyData("0", "0", true);
	}

	@JavascriptInterface
	public void clickShareAction() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.shareImage();
			}
		});
	}

	/** A floor (childID "0") or a reply inside floor parentID (childID): answer it. */
	@JavascriptInterface
	public void clickReplyFloorAction(String parentID, String childID) {
		// The same direct call as clickReplyThemeAction, with the page's two ids and false instead
		// of true.
		activity.setReplyData(parentID, childID, false);
	}

	/** "查看更多n条回复" of a floor: the floor's screen. */
	@JavascriptInterface
	public void clickBrowseMoreReplyAction(final String parentId, final String floorNum) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int floor;
				try {
					// floorNum is shifted down by one, so "3" becomes 2; text that is not a number
					// falls back to floor 0.
					floor = Integer.parseInt(floorNum) - 1;
				} catch (NumberFormatException e) {
					floor = 0;
				}
				activity.getAllFool(parentId, floor);
			}
		});
	}

	/** "加载更多": the next page of replies. */
	@JavascriptInterface
	public void clickLoadMoreAction() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Once noMoreData is set, further taps request nothing.
				if (!activity.noMoreData) {
					activity.requestPostList(true);
				}
			}
		});
	}
}
