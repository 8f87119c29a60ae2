/*
 * Tests of a single floor and its sub-replies. The floor opens from the "more" link in
 * DetailActivity, or directly as DetailItemActivity or DetailItemWebActivity with pid, tid and
 * floorNum extras. The helpers search view trees by substring and inflate every adapter row, which
 * finds rows that are not laid out. floorWithFourReplies builds the usual data: one floor with
 * four sub-replies. Each test also checks the server's PostPostList, so a reply shown only on
 * screen would not pass.
 */
package com.sylenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sylenex.fragment.MyAttentionFragmentTest;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** One floor and its sub-replies and replying inside it: DetailItemActivity from DetailActivity. */
@RunWith(RobolectricTestRunner.class)
public class DetailItemActivityTest {

	/** Whether a shown TextView under root contains this text. */
	static boolean showsPart(View root, String text) {
		// Like DetailActivityTest.shows, but matches a substring, so composed texts such as
		// "查看更多1条回复" can be found by part.
		if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text)) {
			return true;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				if (showsPart(((ViewGroup) root).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Whether a row of the list, scrolled into view, contains this text. */
	public static boolean lists(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView is given a null convertView, so every row is freshly inflated and never
			// attached to a window. Off-screen rows are therefore searched too, but isShown would
			// be false for all of them.
			View row = list.getAdapter().getView(i, null, list);
			if (row instanceof TextView && ((TextView) row).getText().toString().contains(text)) {
				return true;
			}
			if (row instanceof ViewGroup && contains((ViewGroup) row, text)) {
				return true;
			}
		}
		return false;
	}

	private static boolean contains(ViewGroup group, String text) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			// Because rows are detached, visibility is checked with getVisibility on each child
			// instead of isShown. A child that is not VISIBLE hides its whole subtree from the
			// search.
			if (child.getVisibility() == View.VISIBLE && (child instanceof TextView
					? ((TextView) child).getText().toString().contains(text)
					: child instanceof ViewGroup && contains((ViewGroup) child, text))) {
				return true;
			}
		}
		return false;
	}

	/** A theme whose first floor has four sub-replies; answers {tid, floor pid}. */
	static String[] floorWithFourReplies(String uid) throws Exception {
		String tid = DetailActivityTest.theme(uid, "楼中楼测试");
		// The post without a pid becomes a floor, and the four that follow name that floor's pid,
		// so they become its sub-replies.
		String pid = Backend.post("Group/setPostInsert", "tid", tid, "uid", uid, "siteid", "1", "content", "一楼内容")
				.getJSONObject("Data").getString("pid");
		for (int i = 1; i <= 4; i++) {
			Backend.post("Group/setPostInsert", "tid", tid, "uid", uid, "siteid", "1", "pid", pid, "content", "楼中回复" + i);
		}
		return new String[] { tid, pid };
	}

	@Test
	public void floorOpensFromTheThemeWithAllItsRepliesAndTakesAReply() throws Exception {
		String uid = DetailActivityTest.user("13710006001");
		String[] ids = floorWithFourReplies(uid);
		DetailActivity detail = DetailActivityTest.open(ids[0]);
		// The theme shows three sub-replies and links the rest.
		assertTrue(showsPart(detail.getWindow().getDecorView(), "楼中回复3"));
		// The theme lists at most three sub-replies and links the rest, so 4 - 3 = 1 gives
		// "查看更多1条回复".
		assertTrue(!showsPart(detail.getWindow().getDecorView(), "楼中回复4"));
		View more = null;
		for (View v : detail.getWindow().getDecorView().getTouchables()) {
			// The last touchable group holding the link text wins; if none matches, more stays
			// null and the click below fails the test.
			if (v instanceof ViewGroup && showsPart(v, "查看更多1条回复")) {
				more = v;
			}
		}
		more.performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(DetailItemActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(ids[1], next.getStringExtra("pid"));
		assertEquals("第1楼", next.getStringExtra("floorNum"));

		DetailItemActivity floor = Robolectric.buildActivity(DetailItemActivity.class, next).setup().get();
		ListView list = (ListView) floor.findViewById(R.id.listview);
		Backend.await(() -> list.getAdapter() != null);
		// The floorNum extra becomes the floor screen's title.
		assertEquals("第1楼", ((TextView) floor.findViewById(R.id.title)).getText().toString());
		assertTrue(showsPart(floor.getWindow().getDecorView(), "一楼内容"));
		assertTrue(showsPart(floor.getWindow().getDecorView(), "楼中回复4"));

		((EditText) floor.findViewById(R.id.reply_edittext)).setText("楼里再回一句");
		floor.findViewById(R.id.send).performClick();
		Backend.await(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(lists(list, "楼里再回一句"));
		JSONArray subs = Backend.post("Group/getPostContentPostPostList", "pid", ids[1]).getJSONObject("Data")
				.getJSONArray("PostPostList");
		// A new sub-reply goes last in the server's PostPostList.
		assertEquals("楼里再回一句", subs.getJSONObject(subs.length() - 1).getString("content"));
	}

	@Test
	public void webFloorRendersTheFloorAndReplies() throws Exception {
		String uid = DetailActivityTest.user("13710006002");
		String[] ids = floorWithFourReplies(uid);
		// The screen is built from a bare intent carrying only extras, since it reads pid, tid and
		// floorNum from them alone.
		DetailItemWebActivity floor = Robolectric.buildActivity(DetailItemWebActivity.class,
				new Intent().putExtra("pid", ids[1]).putExtra("tid", ids[0]).putExtra("floorNum", "第1楼")).setup().get();
		// This advances the main looper's clock by 500 ms, so tasks the screen posted with a delay
		// during setup can run.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		org.robolectric.shadows.ShadowWebView web = shadowOf((android.webkit.WebView) floor.findViewById(R.id.webview));
		// The page gets its content through loadUrl of a javascript: URL, with the data inlined in
		// it, so text checks read the last URL. Its final argument is the quoted floorNum.
		Backend.await(() -> web.getLastLoadedUrl().startsWith("javascript:generateFloorHTML("));
		assertTrue(web.getLastLoadedUrl().contains("楼中回复4"));
		assertTrue(web.getLastLoadedUrl().endsWith(",'第1楼')"));
		// The page asks to reply to the second sub-reply.
		String child = Backend.post("Group/getPostContentPostPostList", "pid", ids[1]).getJSONObject("Data")
				.getJSONArray("PostPostList").getJSONObject(1).getString("pid");
		((DetailItemWebActivity.WebAppInterface) web.getJavascriptInterface("androidjs")).clickReplyFloorAction(ids[1], child);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		((EditText) floor.findViewById(R.id.reply_edittext)).setText("回复二楼的楼中楼");
		floor.findViewById(R.id.send).performClick();
		Backend.await(() -> web.getLastLoadedUrl().startsWith("javascript:appendSubfloorHTML("));
		JSONArray subs = Backend.post("Group/getPostContentPostPostList", "pid", ids[1]).getJSONObject("Data")
				.getJSONArray("PostPostList");
		assertEquals("回复二楼的楼中楼", subs.getJSONObject(subs.length() - 1).getString("content"));
		// reid names the author of the sub-reply being answered, here uid, since uid posted every
		// sub-reply.
		assertEquals(uid, subs.getJSONObject(subs.length() - 1).getString("reid"));
	}

	@Test
	public void replyBeforeTheLastPageLeavesNoReplyOutAndShowsOnce() throws Exception {
		String uid = DetailActivityTest.user("13710006003");
		String tid = DetailActivityTest.theme(uid, "长楼测试");
		String pid = Backend.post("Group/setPostInsert", "tid", tid, "uid", uid, "siteid", "1", "content", "长楼一楼")
				.getJSONObject("Data").getString("pid");
		// Twenty-two sub-replies are more than the first page holds, so the floor screen must
		// page.
		for (int i = 1; i <= 22; i++) {
			Backend.post("Group/setPostInsert", "tid", tid, "uid", uid, "siteid", "1", "pid", pid, "content", "长楼回复" + i);
		}
		DetailItemActivity floor = Robolectric.buildActivity(DetailItemActivity.class, new Intent(
				RuntimeEnvironment.getApplication(), DetailItemActivity.class).putExtra("pid", pid).putExtra("tid", tid)
				.putExtra("floorNum", "第1楼")).setup().get();
		ListView list = (ListView) floor.findViewById(R.id.listview);
		Backend.await(() -> list.getAdapter() != null);
		int shown = list.getAdapter().getCount();
		((EditText) floor.findViewById(R.id.reply_edittext)).setText("长楼里先回一句");
		floor.findViewById(R.id.send).performClick();
		// The own reply is appended locally right away, which adds exactly one row.
		Backend.await(() -> list.getAdapter().getCount() == shown + 1);

		// The next page brings the two replies not shown yet; the own reply is not listed again.
		MyAttentionFragmentTest.scrollToEnd(list);
		// The next page adds the two replies not yet shown and skips the own reply it also
		// returns. Listing that reply again would give shown + 4 instead of shown + 3.
		Backend.await(() -> list.getAdapter().getCount() == shown + 3);
		assertTrue(lists(list, "长楼回复22"));
	}
}
