/*
 * Tests ThemeDetailWebActivity, whose content is an HTML page driven by scripts. `open` completes
 * the page load through the screen's WebViewClient and waits for the first generateThemeHTML
 * script. `js` reads the last javascript: URL the screen loaded, which is how the tests see what
 * the page was told. `page` fetches the object registered as androidjs, so tests call it the way
 * the page's links would. Backend state is checked through Backend.post and, where the screen
 * shows nothing, by counting server log lines with `logged`.
 */
package com.sylenex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.webkit.WebView;

import com.sylenex.Backend;
import com.sylenex.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The web theme screen. The page does not load under Robolectric: the test finishes its loading
 * through the screen's WebViewClient and taps through its JS bridge (window.androidjs), as the page's links do.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeDetailWebActivityTest {

	/** The screen as WelcomeActivity's deep link ac=ThemeDetailWeb opens it, with its page loaded. */
	static ThemeDetailWebActivity open(String tid) throws Exception {
		Intent intent = DeepLink.follow("ThemeDetailWeb", tid, ThemeDetailWebActivity.class);
		final ThemeDetailWebActivity screen = Robolectric.buildActivity(ThemeDetailWebActivity.class, intent).setup().get();
		WebView web = screen.webView;
		// onPageFinished with the asset page's URL is what makes the screen send its first script.
		// The test then waits for that script, which carries the theme and its floors.
		shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/themewebresource/detail.html");
		Backend.await(() -> js(screen).startsWith("javascript:generateThemeHTML"));
		return screen;
	}

	/** The last script the screen ran in its page. */
	static String js(ThemeDetailWebActivity screen) {
		String url = shadowOf((WebView) screen.webView).getLastLoadedUrl();
		// Before any load there is no URL; an empty string makes startsWith and contains checks
		// false instead of throwing.
		return url == null ? "" : url;
	}

	static JsBridge page(ThemeDetailWebActivity screen) {
		// The object the screen registered under the name androidjs, cast to JsBridge.
		return (JsBridge) shadowOf((WebView) screen.webView).getJavascriptInterface("androidjs");
	}

	static void send(ThemeDetailWebActivity screen, String text) {
		((EditText) screen.findViewById(R.id.edittext)).setText(text);
		screen.findViewById(R.id.btn4send).performClick();
	}

	/**
	 * Same popup menu path as the native screen, opened from right_iv; index 0 is favourite and 2
	 * is report or delete.
	 */
	static void more(ThemeDetailWebActivity screen, int index) {
		screen.findViewById(R.id.right_iv).performClick();
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		menu.performItemClick(null, index, 0);
	}

	private static JSONArray subReplies(String pid) throws Exception {
		return Backend.post("Group/getPostContentPostPostList", "pid", pid).getJSONObject("Data").getJSONArray("PostPostList");
	}

	@Test
	public void repliesLandOnTheThemeTheFloorOrTheReplyTapped() throws Exception {
		String tid = ThemeDetailActivityTest.theme("13720000031", "t5 web theme");
		String pid = ThemeDetailActivityTest.floor("13720000033", tid, "t5 web floor");
		String reader = com.sylenex.Backend.loginAs(RuntimeEnvironment.getApplication(), "13720000032", 1);
		final ThemeDetailWebActivity screen = open(tid);
		assertTrue(js(screen).contains("t5 web theme"));
		assertTrue(js(screen).contains("t5 web floor"));

		send(screen, "");
		assertEquals("回复不能为空", ShadowToast.getTextOfLatestToast());

		// A reply id of "0" aims the reply at the floor itself, which the hint shows.
		page(screen).clickReplyFloorAction(pid, "0");
		assertEquals("回复该楼层", ((EditText) screen.findViewById(R.id.edittext)).getHint().toString());
		send(screen, "t5 web in floor");
		Backend.await(() -> js(screen).startsWith("javascript:appendSubreplyHTML"));
		assertTrue(subReplies(pid).toString().contains("t5 web in floor"));

		// answering that reply keeps the answer in the same floor, addressed to its writer
		String sub = subReplies(pid).getJSONObject(0).getString("pid");
		page(screen).clickReplyFloorAction(pid, sub);
		send(screen, "t5 web answer");
		Backend.await(() -> subReplies(pid).length() == 2);
		assertEquals(reader, subReplies(pid).getJSONObject(1).getString("reid"));

		page(screen).clickReplyThemeAction();
		send(screen, "t5 web second floor");
		// Both checks are needed: appendReplyHTML alone could be an earlier script, and the text
		// ties it to this reply.
		Backend.await(() -> js(screen).startsWith("javascript:appendReplyHTML") && js(screen).contains("t5 web second floor"));
		assertEquals(2, Backend.post("Group/getThreadContentPostList", "tid", tid).getJSONObject("Data")
				.getJSONArray("PostList").length());
	}

	@Test
	public void praiseFollowFavouriteAndReportThroughThePage() throws Exception {
		String author = Backend.loginAs(RuntimeEnvironment.getApplication(), "13720000031", 1);
		String tid = ThemeDetailActivityTest.theme("13720000031", "t5 web praise");
		String reader = Backend.loginAs(RuntimeEnvironment.getApplication(), "13720000034", 1);
		Backend.post("MemberCenter/setUserListenInsert", "uid", reader, "lid", author, "tab", "NoListen");
		final ThemeDetailWebActivity screen = open(tid);

		// The argument is the current state. "N" praises and the page is told 'Y'; "Y" takes the
		// praise back and the page is told 'N'.
		page(screen).clickPraiseAction("N");
		Backend.await(() -> js(screen).equals("javascript:setPraiseState('Y')"));
		assertTrue(Backend.post("Group/getThreadPraiseList", "tid", tid).getJSONArray("Data").toString().contains(reader));
		// a second tap takes the praise back
		page(screen).clickPraiseAction("Y");
		Backend.await(() -> js(screen).equals("javascript:setPraiseState('N')"));
		assertFalse(Backend.post("Group/getThreadPraiseList", "tid", tid).getJSONArray("Data").toString().contains(reader));

		// The follow works the same way: "N" follows and the page is told 'Y'.
		page(screen).clickFocusAction("N");
		Backend.await(() -> js(screen).equals("javascript:setFollowState('Y')"));
		assertTrue(Backend.post("MemberCenter/getMyFollowMyList", "uid", reader, "tab", "MyFollow").getJSONArray("Data")
				.toString().contains("\"uid\":\"" + author + "\""));

		more(screen, 0);
		Backend.await(() -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(Backend.post("MemberCenter/getMyCollectList", "uid", reader).getJSONArray("Data").toString()
				.contains("\"tid\":\"" + tid + "\""));

		more(screen, 2);
		Dialog report = ShadowDialog.getLatestDialog();
		((RadioButton) report.findViewById(R.id.jubo_reason2)).setChecked(true);
		report.findViewById(R.id.jubo_send).performClick();
		// this screen shows nothing for the answer: the stand-in's log tells the report was taken
		Backend.await(() -> logged("setJubaoInsert -> 100", "classid=2,", "tid=" + tid + ",", "uid=" + reader + ",") == 1);
	}

	@Test
	public void authorDeletesHisTheme() throws Exception {
		String tid = ThemeDetailActivityTest.theme("13720000031", "t5 web delete");
		ThemeDetailWebActivity screen = open(tid);
		more(screen, 2);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ok).performClick();
		Backend.await(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()));
		// The deleted theme now answers with Code "250" instead of its content.
		assertEquals("250", Backend.post("Group/getThreadContentPostList", "tid", tid).getString("Code"));
	}

	/** Floors come 20 a page: "加载更多" appends the next page once; after the last page the page says so. */
	@Test
	public void loadMoreAppendsTheNextPageAndThenEnds() throws Exception {
		String tid = ThemeDetailActivityTest.theme("13720000035", "t5 web many floors");
		String uid = Backend.loginAs(RuntimeEnvironment.getApplication(), "13720000036", 1);
		for (int i = 1; i <= 21; i++) {
			// The trailing ";" keeps "floor 2;" from matching inside "floor 20;". With 20 floors a
			// page, 21 floors leave one for the second page.
			Backend.post("Group/setPostInsert", "uid", uid, "tid", tid, "siteid", "1", "content", "t5 web floor " + i + ";");
		}
		final ThemeDetailWebActivity screen = open(tid);
		assertTrue(js(screen).contains("t5 web floor 20;"));
		assertFalse(js(screen).contains("t5 web floor 21;"));
		// Two taps in a row; only one request is made, as the log count below shows.
		page(screen).clickLoadMoreAction();
		page(screen).clickLoadMoreAction();
		// The appended script holds only the next page: floor 21, not floor 20.
		Backend.await(() -> js(screen).startsWith("javascript:appendReplyArrayHTML"));
		String appended = js(screen);
		assertTrue(appended.contains("t5 web floor 21;"));
		assertFalse(appended.contains("t5 web floor 20;"));
		// a second after the last page the page is told there is no more
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
		assertEquals("javascript:setMoreStateToEnd()", js(screen));
		// the second tap asked for nothing: one request with a cursor for this theme
		assertEquals(1, logged("getThreadContentPostList -> 100", "tid=" + tid + ",", "addtime="));
		page(screen).clickLoadMoreAction();
		// A tap after the end adds no request, so the count stays at 1.
		assertEquals(1, logged("getThreadContentPostList -> 100", "tid=" + tid + ",", "addtime="));
	}

	/** How many requests the stand-in logged with all the given parts. */
	static long logged(String... parts) throws Exception {
		// Reads the server log relative to the working directory and counts lines that contain
		// every part. Counts cover the whole file, so the tid parts keep other tests' requests
		// out. With no parts given, every line counts.
		return java.nio.file.Files.readAllLines(java.nio.file.Paths.get("stubs/server/out/server.log")).stream()
				.filter(l -> java.util.Arrays.stream(parts).allMatch(l::contains)).count();
	}

	/** A reply with a picture: the picture goes up first, then the reply carries its address into the page. */
	@Test
	public void replyWithAPictureUploadsItFirst() throws Exception {
		String tid = ThemeDetailActivityTest.theme("13720000031", "t5 web picture reply");
		Backend.loginAs(RuntimeEnvironment.getApplication(), "13720000037", 1);
		final ThemeDetailWebActivity screen = open(tid);
		screen.findViewById(R.id.album).performClick();
		Intent album = shadowOf(screen).getNextStartedActivity();
		java.util.ArrayList<String> picked = new java.util.ArrayList<String>();
		picked.add(PublishTopicActivityTest.picture());
		// The picture is returned under the screen's own GETSELECTPICS request code, as the album
		// would return it.
		shadowOf(screen).receiveResult(album, ThemeDetailWebActivity.GETSELECTPICS,
				new Intent().putStringArrayListExtra("hasSelects", picked));
		send(screen, "t5 web with picture");
		Backend.await(() -> js(screen).startsWith("javascript:appendReplyHTML") && js(screen).contains("t5 web with picture"));
		// The only floor has one attachment, so the picture went up and the reply carried it.
		assertEquals(1, Backend.post("Group/getThreadContentPostList", "tid", tid).getJSONObject("Data")
				.getJSONArray("PostList").getJSONObject(0).getJSONArray("Attachment").length());
	}
}
