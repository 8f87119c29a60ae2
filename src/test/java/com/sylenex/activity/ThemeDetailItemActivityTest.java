/*
 * Checks ThemeDetailItemActivity, the screen for one floor and its replies, opened the way
 * ThemeDetailActivity starts it. Each test posts a theme and floor through Backend.post and opens
 * the theme with ThemeDetailActivityTest.open. It then takes the Intent the theme screen started
 * and builds the floor screen from that Intent. Replies sent here are checked as list rows and in
 * the floor's reply list on the backend. The thread's floor count is also checked, to show that no
 * new floor was made.
 */
package com.sylenex.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sylenex.Backend;
import com.sylenex.R;
import com.sylenex.widget.pullrefresh.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** One floor and the replies in it, opened from the theme; replies stay in that floor. */
@RunWith(RobolectricTestRunner.class)
public class ThemeDetailItemActivityTest {

	/**
	 * Answers the floor's replies in backend order; the tests index them on the assumption that
	 * new replies come last.
	 */
	private static JSONArray subReplies(String pid) throws Exception {
		return Backend.post("Group/getPostContentPostPostList", "pid", pid).getJSONObject("Data").getJSONArray("PostPostList");
	}

	private static void send(ThemeDetailItemActivity screen, String text) {
		((EditText) screen.findViewById(R.id.reply_input)).setText(text);
		screen.findViewById(R.id.send_btn).performClick();
	}

	@Test
	public void floorOpensFromTheThemeAndRepliesStayInIt() throws Exception {
		String tid = ThemeDetailActivityTest.theme("13720000041", "t5 楼层主题");
		String floorUid = Backend.loginAs(RuntimeEnvironment.getApplication(), "13720000042", 1);
		// The floor carries one picture. The 4 replies below pass pid, which puts them inside this
		// floor instead of making new floors.
		final String pid = Backend.post("Group/setPostInsert", "uid", floorUid, "tid", tid, "siteid", "1",
				"content", "t5 有图的一楼", "images", "[\"seed/v1.png\"]").getJSONObject("Data").getString("pid");
		for (int i = 1; i <= 4; i++) {
			Backend.post("Group/setPostInsert", "uid", floorUid, "tid", tid, "pid", pid, "siteid", "1", "content", "t5 楼中" + i);
		}
		// The reader is logged in last, so the screens act as the reader.
		String reader = Backend.loginAs(RuntimeEnvironment.getApplication(), "13720000043", 1);

		// the theme shows three of the floor's replies and a link to all of them
		ThemeDetailActivity theme = ThemeDetailActivityTest.open(tid);
		TextView all = (TextView) Rows.with(ThemeDetailActivityTest.list(theme), "t5 有图的一楼").findViewById(R.id.post_more_replies);
		// The theme shows a link with the full count of 4, while only three replies are shown in
		// the row.
		assertEquals("查看全部4条回复", all.getText().toString());
		all.performClick();
		Intent intent = shadowOf(theme).getNextStartedActivity();
		assertEquals(pid, intent.getStringExtra("pid"));
		assertEquals("第1楼", intent.getStringExtra("floorNum"));

		// Built from the very Intent the theme screen started, so its extras are the ones under
		// test.
		final ThemeDetailItemActivity screen = Robolectric.buildActivity(ThemeDetailItemActivity.class, intent).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.theme_detail_list);
		// The wait is for all 4 replies, not just the three the theme showed.
		Backend.await(() -> Rows.of(list).size() == 4);
		assertEquals("t5 有图的一楼", screen.contentView.getText().toString());
		assertEquals("第1楼", ((TextView) screen.findViewById(R.id.floor_num)).getText().toString());

		send(screen, "");
		assertEquals("回复不能为空", ShadowToast.getTextOfLatestToast());

		// a reply answers its writer, in this floor
		Rows.with(list, "t5 楼中2").performClick();
		send(screen, "t5 答楼中2");
		Backend.await(() -> Rows.of(list).size() == 5);
		// Index 4 is the fifth reply, the one just sent. Its reid is the floor writer, who wrote
		// reply 2, and its uid is the reader.
		JSONObject answer = subReplies(pid).getJSONObject(4);
		assertEquals("t5 答楼中2", answer.getString("content"));
		assertEquals(floorUid, answer.getString("reid"));
		assertEquals(reader, answer.getString("uid"));

		// the floor's own text answers the floor: the reply is shown here and stays in the floor
		screen.contentView.performClick();
		assertEquals("回复楼主", ((EditText) screen.findViewById(R.id.reply_input)).getHint().toString());
		send(screen, "t5 答一楼");
		// The answer to the floor is also shown in this list, as the sixth row.
		Backend.await(() -> Rows.of(list).size() == 6);
		assertEquals("t5 答一楼", subReplies(pid).getJSONObject(5).getString("content"));
		// Still one floor in the thread, so the answer stayed inside the floor.
		assertEquals(1, Backend.post("Group/getThreadContentPostList", "tid", tid).getJSONObject("Data")
				.getJSONArray("PostList").length());

		// pull-down loads the floor again in place of what is shown
		((PullToRefreshListView) list).setRefreshing();
		Backend.await(() -> !((PullToRefreshListView) list).isRefreshing());
		// 6 rows, not 12, so the refresh replaced the rows instead of appending to them.
		assertEquals(6, Rows.of(list).size());

		((AdapterView<?>) screen.findViewById(R.id.theme_image_list)).performItemClick(null, 0, 0);
		Intent pictures = shadowOf(screen).getNextStartedActivity();
		assertEquals(ImageListBrowseActivity.class.getName(), pictures.getComponent().getClassName());
		// The floor's single picture opens the browser with a list of 1.
		assertEquals(1, pictures.getStringArrayListExtra("list").size());
	}

	@Test
	public void firstReplyOnAFloorWithoutRepliesShowsInIt() throws Exception {
		String tid = ThemeDetailActivityTest.theme("13720000044", "t5 空楼主题");
		String floorUid = Backend.loginAs(RuntimeEnvironment.getApplication(), "13720000045", 1);
		final String pid = Backend.post("Group/setPostInsert", "uid", floorUid, "tid", tid, "siteid", "1",
				"content", "t5 没有回复的一楼").getJSONObject("Data").getString("pid");
		Backend.loginAs(RuntimeEnvironment.getApplication(), "13720000046", 1);
		ThemeDetailActivity theme = ThemeDetailActivityTest.open(tid);
		// Calls the theme screen's getAllFool directly with the pid and 1, instead of tapping a
		// link, to start the floor screen.
		theme.getAllFool(pid, 1);

		final ThemeDetailItemActivity screen = Robolectric.buildActivity(ThemeDetailItemActivity.class,
				shadowOf(theme).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.theme_detail_list);
		// Waits on the floor's text, since an empty reply list gives no row count to wait for.
		Backend.await(() -> "t5 没有回复的一楼".equals(screen.contentView.getText().toString()));
		send(screen, "t5 第一条回复");
		Backend.await(() -> Rows.of(list).size() == 1);
		assertEquals("t5 第一条回复", subReplies(pid).getJSONObject(0).getString("content"));
	}
}
