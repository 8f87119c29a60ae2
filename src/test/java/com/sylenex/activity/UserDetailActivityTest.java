/*
 * Opens another user's page from a uid extra and checks it against threads created through the
 * backend beforehand. The first test signs in as the author to post two threads, then signs in as
 * the viewer and resets the follow. It then walks through the list order, the follow toggle, the
 * chat and thread taps, and the tab switch. The second test tops the author up to at least 21
 * threads, so the first page of 20 cannot hold them all and scrolling to the end must load more.
 */
package com.sylenex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.sylenex.Backend;
import com.sylenex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Another user's page (2018) as a theme's avatar opens it: threads, follow (2013), chat settings, a thread. */
@RunWith(RobolectricTestRunner.class)
public class UserDetailActivityTest {

	/**
	 * Builds the intent as a theme's avatar would, carrying only the uid, and runs the activity
	 * through setup so it is created, started and resumed.
	 */
	private static UserDetailActivity open(String uid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserDetailActivity.class).putExtra("uid", uid);
		final UserDetailActivity screen = Robolectric.buildActivity(UserDetailActivity.class, intent).setup().get();
		return screen;
	}

	@Test
	public void authorsPageShowsHisThreadsAndIsFollowed() throws Exception {
		String author = Backend.loginAs(RuntimeEnvironment.getApplication(), "13720000131", 1);
		// Each post is made as the author; the first one's tid is kept to check the thread tap
		// later.
		String tid = ThemeDetailActivityTest.theme("13720000131", "t5 我的第一帖");
		ThemeDetailActivityTest.theme("13720000131", "t5 我的第二帖");
		String me = Backend.loginAs(RuntimeEnvironment.getApplication(), "13720000132", 1);
		// Resets the viewer to not listening to the author, so the follow button begins at its
		// unfollowed text.
		Backend.post("MemberCenter/setUserListenInsert", "uid", me, "lid", author, "tab", "NoListen");

		final UserDetailActivity screen = open(author);
		final ListView list = screen.threadListView;
		Backend.await(() -> Rows.text(list).contains("t5 我的第一帖"));
		// The newer thread must come first: the second post's text sits earlier in the joined row
		// text.
		assertTrue(Rows.text(list).indexOf("t5 我的第二帖") < Rows.text(list).indexOf("t5 我的第一帖"));
		assertEquals("用户0131", ((TextView) screen.findViewById(R.id.nicknameView)).getText().toString());

		TextView follow = (TextView) screen.findViewById(R.id.follow_txt);
		assertEquals("关注", follow.getText().toString());
		screen.findViewById(R.id.follow_layout).performClick();
		// The label flips at once on the click, before any reply; the wait below then confirms
		// that the server's follow list holds the author's uid.
		assertEquals("已关注", follow.getText().toString());
		Backend.await(() -> Backend.post("MemberCenter/getMyFollowMyList", "uid", me, "tab", "MyFollow").getJSONArray("Data")
				.toString().contains("\"uid\":\"" + author + "\""));

		screen.findViewById(R.id.chatButton).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(com.sylenex.ChatSettingActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(author, next.getStringExtra("tuid"));

		Rows.click(list, "t5 我的第一帖");
		next = shadowOf(screen).getNextStartedActivity();
		assertEquals(ThemeDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(tid, next.getStringExtra("tid"));

		// the second tab shows the profile instead of the threads
		screen.findViewById(R.id.secondTabLayout).performClick();
		assertTrue(!Rows.text(list).contains("t5 我的第一帖"));
	}

	/** Threads come 20 a page: the end of the list appends the next page to the first. */
	@Test
	public void endOfTheListAppendsTheNextPage() throws Exception {
		String author = Backend.loginAs(RuntimeEnvironment.getApplication(), "13720000134", 1);
		// Counts the author's existing threads with a page size large enough to see them all, so
		// reruns add only what is missing.
		int had = Backend.post("MemberCenter/getUserThreadMyPostList", "uid", author, "tab", "Thread", "pagesize", "100")
				.getJSONObject("Data").getJSONArray("UserThreadList").length();
		// Posts only the shortfall. With had = 5 it posts indexes 5 through 20, giving 21 threads;
		// with had at 21 or more it posts nothing.
		for (int i = had; i < 21; i++) {
			Backend.post("Group/setThreadInsert", "uid", author, "gid", "3", "tab", "group", "siteid", "1", "content", "t5 第" + i + "帖");
		}
		// Switches the signed-in user, so the page is viewed by someone other than the author.
		Backend.loginAs(RuntimeEnvironment.getApplication(), "13720000135", 1);
		final UserDetailActivity screen = open(author);
		final ListView list = screen.threadListView;
		// The first page stops at exactly 20 even though 21 or more exist.
		Backend.await(() -> Rows.of(list).size() == 20);
		Rows.scrollToEnd(list);
		Backend.await(() -> Rows.of(list).size() > 20);
		assertTrue(Rows.text(list).contains("t5 第0帖"));
		// Twenty rows from the first page plus the rest from the next page make the total equal
		// the author's thread count, which is at least 21.
		assertEquals(Math.max(had, 21), Rows.of(list).size());
	}
}
