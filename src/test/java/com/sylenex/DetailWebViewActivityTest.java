/*
 * Drives DetailWebViewActivity by opening a theme by its tid and checking that it loads the
 * bundled detail.html. It then fires onPageFinished by hand so that the activity pushes the theme
 * into the page as a javascript: URL. Tests call the "androidjs" bridge object directly and read
 * the results from the last loaded javascript: URL, the backend's detail data, toasts and started
 * intents. The static screen and web fields are set by open and read inside each test's await
 * lambdas, so every test calls open first.
 */
package com.sylenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Reading a theme as a web page and acting on it through the page's bridge and the menu:
 * DetailWebViewActivity. Pages don't run under Robolectric: the test calls the bridge as the page's script does.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailWebViewActivityTest {

	/**
	 * Static so the lambdas passed to Backend.await can read them; each call to open replaces
	 * both.
	 */
	static DetailWebViewActivity screen;
	static ShadowWebView web;

	/** Opens the theme and lets its page finish loading. */
	static DetailWebViewActivity.WebAppInterface open(String tid) throws Exception {
		screen = Robolectric.buildActivity(DetailWebViewActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DetailWebViewActivity.class).putExtra("tid", tid)).setup().get();
		WebView view = (WebView) screen.findViewById(R.id.webview);
		web = shadowOf(view);
		// Until the finish callback fires, the asset page is the only URL loaded, so every later
		// javascript: URL is aimed at this page.
		assertEquals("file:///android_asset/themewebresource/detail.html", web.getLastLoadedUrl());
		// Robolectric never finishes loading a page by itself, and the activity only sends the
		// theme in after this callback.
		web.getWebViewClient().onPageFinished(view, web.getLastLoadedUrl());
		// The theme arrives as the arguments of a generateThemeHTML call, which is why the test
		// searches the URL for the title and the existing reply.
		Backend.await(() -> web.getLastLoadedUrl().startsWith("javascript:generateThemeHTML("));
		return (DetailWebViewActivity.WebAppInterface) web.getJavascriptInterface("androidjs");
	}

	@Test
	public void pageShowsTheThemeAndTakesPraiseAndAReply() throws Exception {
		String author = DetailActivityTest.user("13710007001");
		String tid = DetailActivityTest.theme(author, "网页版的帖子", "web_a.jpg");
		// The pid of an existing floor, used later to browse its replies.
		String pid = Backend.post("Group/setPostInsert", "tid", tid, "uid", author, "siteid", "1", "content", "已有的回复")
				.getJSONObject("Data").getString("pid");
		// Praise, favourite and the new reply are all checked through this user's view of the
		// thread.
		String reader = DetailActivityTest.user("13710007002");
		DetailWebViewActivity.WebAppInterface page = open(tid);
		assertTrue(web.getLastLoadedUrl().contains("网页版的帖子"));
		assertTrue(web.getLastLoadedUrl().contains("已有的回复"));

		// Given "N", the page is expected to be told setPraiseState('Y'), and the backend then
		// reports utpraise 1 for the reader.
		page.clickPraiseAction("N");
		Backend.await(() -> "javascript:setPraiseState('Y')".equals(web.getLastLoadedUrl()));
		assertEquals("1", DetailActivityTest.detail(reader, tid).getJSONObject("Data").getJSONObject("ThreadContent")
				.getString("utpraise"));

		// Item 0 of the right_more menu is expected to favourite the thread, seen as ufav turning
		// to "1".
		DetailActivityTest.menu(screen.findViewById(R.id.right_more), 0);
		Backend.await(() -> "1".equals(DetailActivityTest.detail(reader, tid).getJSONObject("Data")
				.getJSONObject("ThreadContent").getString("ufav")));

		page.clickReplyThemeAction();
		// Runs the work the bridge call left on the main thread, so the reply box exists before
		// text is typed into it.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		((EditText) screen.findViewById(R.id.reply_edittext)).setText("网页里回复");
		screen.findViewById(R.id.send).performClick();
		Backend.await(() -> web.getLastLoadedUrl().startsWith("javascript:appendReplyHTML("));
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
		// Index 1 because index 0 holds the reply made before the page opened.
		JSONObject last = DetailActivityTest.detail(reader, tid).getJSONObject("Data").getJSONArray("PostList").getJSONObject(1);
		assertEquals("网页里回复", last.getString("content"));

		// The floor label is passed as the page's script would pass it; only pid and tid are
		// checked on the started screen.
		page.clickBrowseMoreReplyAction(pid, "第1楼");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(DetailItemWebActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(pid, next.getStringExtra("pid"));
		assertEquals(tid, next.getStringExtra("tid"));

		// The theme was created with web_a.jpg, so its first attachment's url is the picture the
		// page would show.
		String picture = DetailActivityTest.detail(reader, tid).getJSONObject("Data").getJSONObject("ThreadContent")
				.getJSONArray("Attachment").getJSONObject(0).getString("url");
		page.clickImageAction(picture);
		next = shadowOf(screen).getNextStartedActivity();
		assertEquals(PhotoGalleryActivity.class.getName(), next.getComponent().getClassName());
		// The gallery receives the tapped picture as the first entry of its "images" list.
		assertEquals(picture, next.getStringArrayListExtra("images").get(0));
	}

	/** A reply with two pictures goes up through SendMsgService and is appended to the page at once. */
	@Test
	public void replyWithTwoPicturesShowsAtOnce() throws Exception {
		String tid = DetailActivityTest.theme(DetailActivityTest.user("13710007003"), "网页版晒图");
		DetailActivityTest.user("13710007004");
		DetailWebViewActivity.WebAppInterface page = open(tid);
		page.clickReplyThemeAction();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// MyApplication.pictures is the static list that the send step picks its attached pictures
		// from.
		MyApplication.pictures.add(DetailActivityTest.picture("web_reply1.png"));
		MyApplication.pictures.add(DetailActivityTest.picture("web_reply2.png"));
		((EditText) screen.findViewById(R.id.reply_edittext)).setText("网页里带两张图的回复");
		screen.findViewById(R.id.send).performClick();
		// The upload goes through a service, which Robolectric records but does not run on its
		// own.
		DetailActivityTest.runService(screen);
		String prefix = "javascript:appendReplyHTML(";
		Backend.await(() -> web.getLastLoadedUrl().startsWith(prefix));
		String url = web.getLastLoadedUrl();
		// The URL is the prefix, a quoted JS string and a closing ")". Stripping both ends leaves
		// the string literal, nextValue unquotes it, and the result is parsed as the reply's JSON.
		JSONObject reply = new JSONObject((String) new org.json.JSONTokener(url.substring(prefix.length(), url.length() - 1)).nextValue());
		assertEquals("网页里带两张图的回复", reply.getString("content"));
		assertEquals(2, reply.getJSONArray("Attachment").length());
	}
}
