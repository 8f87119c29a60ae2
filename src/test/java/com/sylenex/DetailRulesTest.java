/*
 * Tests of the rules behind the theme screens: replies refused before sending, where floors and
 * sub-replies go, who a sub-reply answers, reply paging, praise toggling, and a deleted theme.
 * Replies go through the real reply box and send button, and each outcome is confirmed against the
 * server's own answer. Paging is checked against the server's request log, which shows that no
 * further page is asked for once an empty page has arrived.
 */
package com.sylenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListView;

import com.sylenex.fragment.MyAttentionFragmentTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules the theme screens rest on: reply checks, reply order, reply paging, praise toggling, a deleted theme. */
@RunWith(RobolectricTestRunner.class)
public class DetailRulesTest {

	/**
	 * Only fills in the box and taps send; callers wait on the toast themselves.
	 */
	static void reply(DetailActivity screen, String text) {
		((EditText) screen.findViewById(R.id.reply_edittext)).setText(text);
		screen.findViewById(R.id.send).performClick();
	}

	@Test
	public void emptyAndTooShortRepliesAreRefusedBeforeSending() throws Exception {
		String uid = DetailActivityTest.user("13710008001");
		String tid = DetailActivityTest.theme(uid, "检查回复长度");
		DetailActivity screen = DetailActivityTest.open(tid);
		reply(screen, "");
		assertEquals("回复不能为空", ShadowToast.getTextOfLatestToast());
		reply(screen, "好");
		// A single Chinese character fails the length rule of at least 2 Chinese characters or 4
		// characters.
		assertEquals("回复长度至少需2个汉字或4个字符", ShadowToast.getTextOfLatestToast());
		// A refused reply leaves send clickable, and the server still holds no floor.
		assertTrue(screen.findViewById(R.id.send).isClickable());
		assertEquals(0, DetailActivityTest.detail(uid, tid).getJSONObject("Data").getJSONArray("PostList").length());
	}

	@Test
	public void newFloorGoesLastAndAReplyToAFloorGoesInsideIt() throws Exception {
		String uid = DetailActivityTest.user("13710008002");
		String tid = DetailActivityTest.theme(uid, "回复的顺序");
		Backend.post("Group/setPostInsert", "tid", tid, "uid", uid, "siteid", "1", "content", "先来的一楼");
		DetailActivity screen = DetailActivityTest.open(tid);
		reply(screen, "后来的二楼");
		Backend.await(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
		ListView list = (ListView) screen.findViewById(R.id.listView1);
		// Reply to the first floor through its own reply button (the floor's menu).
		ShadowToast.reset();
		// Scrolling to the top makes the first floor's row one of the laid-out children searched
		// below.
		list.setSelection(0);
		android.view.View floor = null;
		for (int i = 0; i < list.getChildCount(); i++) {
			if (DetailItemActivityTest.showsPart(list.getChildAt(i), "先来的一楼")) {
				floor = list.getChildAt(i);
			}
		}
		// Tapping the floor's body makes the next reply target that floor instead of adding a new
		// floor.
		floor.findViewById(R.id.content).performClick();
		reply(screen, "楼里的回复");
		Backend.await(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));

		JSONArray floors = DetailActivityTest.detail(uid, tid).getJSONObject("Data").getJSONArray("PostList");
		assertEquals("先来的一楼", floors.getJSONObject(0).getString("content"));
		assertEquals("后来的二楼", floors.getJSONObject(1).getString("content"));
		assertEquals("楼里的回复", floors.getJSONObject(0).getJSONArray("postpost").getJSONObject(0).getString("content"));
		// Floors keep their posting order; the inner reply sits in floor 0's postpost, and floor 1
		// has none.
		assertEquals(0, floors.getJSONObject(1).getJSONArray("postpost").length());
		assertTrue(DetailItemActivityTest.lists(list, "楼里的回复"));
	}

	@Test
	public void replyToASubReplyNamesTheOneRepliedTo() throws Exception {
		String floorAuthor = DetailActivityTest.user("13710008007");
		String tid = DetailActivityTest.theme(floorAuthor, "回复楼中楼");
		String pid = Backend.post("Group/setPostInsert", "tid", tid, "uid", floorAuthor, "siteid", "1", "content", "楼主的一楼")
				.getJSONObject("Data").getString("pid");
		String other = DetailActivityTest.user("13710008008");
		Backend.post("Group/setPostInsert", "tid", tid, "uid", other, "siteid", "1", "pid", pid, "content", "路人的看法");
		String reader = DetailActivityTest.user("13710008009");
		DetailActivity screen = DetailActivityTest.open(tid);
		// Tapping the body of the sub-reply answers it.
		TextView sub = null;
		for (View v : screen.getWindow().getDecorView().getTouchables()) {
			if (v instanceof TextView && ((TextView) v).getText().toString().contains("路人的看法")) {
				sub = (TextView) v;
			}
		}
		android.text.Spanned text = (android.text.Spanned) sub.getText();
		int at = text.toString().indexOf("路人的看法");
		// The sub-reply's body is a span in a spanned text, so the ClickableSpan that covers the
		// body's first character is invoked directly.
		text.getSpans(at, at, android.text.style.ClickableSpan.class)[0].onClick(sub);
		reply(screen, "同意你的看法");
		Backend.await(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject answer = DetailActivityTest.detail(reader, tid).getJSONObject("Data").getJSONArray("PostList")
				.getJSONObject(0).getJSONArray("postpost").getJSONObject(1);
		assertEquals("同意你的看法", answer.getString("content"));
		// reid is the author of the sub-reply being answered, not the floor's author.
		assertEquals(other, answer.getString("reid"));
		ListView list = (ListView) screen.findViewById(R.id.listView1);
		// The row joins both nicknames as the server gives them:
		// "<unickname>回复<renickname>：content".
		assertTrue(DetailItemActivityTest.lists(list, answer.getString("unickname") + "回复" + answer.getString("renickname")
				+ "：同意你的看法"));
	}

	@Test
	public void repliesPageByTheLastAddtimeUntilAnEmptyPage() throws Exception {
		String uid = DetailActivityTest.user("13710008003");
		String tid = DetailActivityTest.theme(uid, "很多楼的帖子");
		for (int i = 1; i <= 21; i++) {
			Backend.post("Group/setPostInsert", "tid", tid, "uid", uid, "siteid", "1", "content", "第" + i + "层");
		}
		DetailActivity screen = DetailActivityTest.open(tid);
		ListView list = (ListView) screen.findViewById(R.id.listView1);
		// Of the 21 floors, the first page shows up to "第20层" but not "第21层".
		assertTrue(DetailItemActivityTest.lists(list, "第20层"));
		assertFalse(DetailItemActivityTest.lists(list, "第21层"));
		MyAttentionFragmentTest.scrollToEnd(list);
		Backend.await(() -> DetailItemActivityTest.lists(list, "第21层"));
		// The list is laid out again so its children reflect the rows just added before the next
		// scroll.
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		// The next page is empty: the list says so and asks no more.
		MyAttentionFragmentTest.scrollToEnd(list);
		// The loading row hides once the empty page arrives.
		Backend.await(() -> screen.findViewById(R.id.loading_ll).getVisibility() != android.view.View.VISIBLE);
		long asked = requests(tid);
		MyAttentionFragmentTest.scrollToEnd(list);
		shadowOf().idle();
		// The request count is unchanged after another scroll, so no page is asked for after an
		// empty one.
		assertEquals(asked, requests(tid));
	}

	static org.robolectric.shadows.ShadowLooper shadowOf() {
		// idle() runs every task posted to the main looper, which lets any request a scroll
		// triggered start before the count is taken.
		return org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper());
	}

	/** How many reply pages of this theme the backend stand-in has answered. */
	static long requests(String tid) throws Exception {
		return java.nio.file.Files.readAllLines(java.nio.file.Paths.get("stubs/server/out/server.log")).stream()
				.filter(l -> l.contains("Group/getThreadContentPostList") && l.contains("tid=" + tid + "}")).count();
	}

	@Test
	public void secondPraiseTakesThePraiseBack() throws Exception {
		String author = DetailActivityTest.user("13710008004");
		String tid = DetailActivityTest.theme(author, "赞了又取消");
		String reader = DetailActivityTest.user("13710008005");
		DetailActivity screen = DetailActivityTest.open(tid);
		screen.findViewById(R.id.host_dz_ll).performClick();
		Backend.await(() -> DetailActivityTest.shows(screen.getWindow().getDecorView(), "1个赞"));
		screen.findViewById(R.id.host_dz_ll).performClick();
		// The second tap takes the praise back, so the count label returns to "0个赞".
		Backend.await(() -> DetailActivityTest.shows(screen.getWindow().getDecorView(), "0个赞"));
		JSONObject data = DetailActivityTest.detail(reader, tid).getJSONObject("Data");
		assertEquals("0", data.getJSONObject("ThreadContent").getString("praise"));
		assertEquals("0", data.getJSONObject("ThreadContent").getString("utpraise"));
		// The server agrees: the count and the reader's own flag are both "0", and the praise list
		// is empty.
		assertEquals(0, data.getJSONArray("ThreadPraiseList").length());
	}

	@Test
	public void deletedThemeClosesWithTheServersMessage() throws Exception {
		String uid = DetailActivityTest.user("13710008006");
		String tid = DetailActivityTest.theme(uid, "已经删除的帖子");
		Backend.post("Group/setUserDeleteThread", "uid", uid, "tid", tid);
		// A one-element array lets the anonymous receiver record that the broadcast came.
		final boolean[] told = new boolean[1];
		RuntimeEnvironment.getApplication().registerReceiver(new android.content.BroadcastReceiver() {
			@Override
			public void onReceive(android.content.Context context, android.content.Intent intent) {
				told[0] = true;
			}
		}, new android.content.IntentFilter("del_msg_success"));
		DetailActivity screen = Robolectric.buildActivity(DetailActivity.class,
				new android.content.Intent().putExtra("tid", tid)).setup().get();
		// The screen closes itself, shows the server's message as a toast, and broadcasts
		// "del_msg_success".
		Backend.await(() -> screen.isFinishing());
		assertEquals("该帖子不存在或已被删除", ShadowToast.getTextOfLatestToast());
		assertTrue(told[0]);
	}
}
