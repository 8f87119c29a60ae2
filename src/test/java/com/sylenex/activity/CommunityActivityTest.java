/*
 * Exercises CommunityActivity, a circle page whose ThreadListFragment tabs list all, newest and
 * selected threads, against the test backend. Each test first sets server state with Backend.post:
 * logins, follow state and new threads. It then opens the page with a gid extra or through
 * DeepLink, waits with Backend.await for rows, and drives the follow button and dialog, the more
 * popup, the city filter and pull-to-refresh. Results are read back from the server to confirm
 * each change was sent. The static helpers find a tab by type in pageFragments and read its
 * thread_list through Rows.
 */
package com.sylenex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.sylenex.Backend;
import com.sylenex.R;
import com.sylenex.fragment.ThreadListFragment;
import com.sylenex.fragment.ThreadListFragmentAll;
import com.sylenex.fragment.ThreadListFragmentNewest;
import com.sylenex.fragment.ThreadListFragmentSelected;
import com.sylenex.widget.pullrefresh.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A circle with its three lists, following it, favouriting a thread from a list. */
@RunWith(RobolectricTestRunner.class)
public class CommunityActivityTest {

	/** The circle page with the extra its callers send. */
	static CommunityActivity open(String gid) {
		// gid is the only extra set here, so every test that opens the page this way depends on
		// the page needing nothing else.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityActivity.class).putExtra("gid", gid);
		return Robolectric.buildActivity(CommunityActivity.class, intent).setup().get();
	}

	static ThreadListFragment tab(CommunityActivity screen, Class<? extends ThreadListFragment> type) {
		// Returns the first fragment of the given type, or null when the page has not created one.
		// That is why the selected tab is checked for null before use.
		for (ThreadListFragment f : screen.pageFragments) {
			if (type.isInstance(f)) {
				return f;
			}
		}
		return null;
	}

	static ListView list(ThreadListFragment tab) {
		// Throws NullPointerException while the tab has no view yet, so callers wait for the view
		// before reading rows.
		return (ListView) tab.getView().findViewById(R.id.thread_list);
	}

	/** The text of every thread row of a tab. */
	static String rows(ThreadListFragment tab) {
		return Rows.text(list(tab));
	}

	static int threads(ThreadListFragment tab) {
		// Counts thread rows, not list children, so headers and footers do not inflate the number.
		return Rows.of(list(tab)).size();
	}

	@Test
	public void circleShowsItsThreeListsAndFollows() throws Exception {
		String uid = Backend.loginAs(RuntimeEnvironment.getApplication(), "13720000001", 1);
		// Unfollowing first makes the follow button start as "+关注" whatever earlier runs left on
		// the server.
		Backend.post("MemberCenter/setGroupFollowUnfollowInsert", "uid", uid, "gid", "1", "tab", "Unfollow");
		Backend.post("Group/setThreadInsert", "uid", uid, "gid", "1", "tab", "group", "siteid", "1", "content", "t5 美食圈新帖");
		// The ThemeList link with id 1 must lead to CommunityActivity, and the intent it started
		// is used to build the page.
		Intent link = DeepLink.follow("ThemeList", "1", CommunityActivity.class);
		final CommunityActivity screen = Robolectric.buildActivity(CommunityActivity.class, link).setup().get();
		final ThreadListFragment all = tab(screen, ThreadListFragmentAll.class);
		Backend.await(() -> threads(all) > 0);
		assertTrue(rows(all).contains("t5 美食圈新帖"));
		// findViewById on the list returns the first follow widget anywhere in its hierarchy, so
		// this reads the circle's single follow control.
		TextView follow = (TextView) list(all).findViewById(R.id.thread_group_follow);
		assertEquals("+关注", follow.getText().toString());
		follow.performClick();
		// The text changes only once the server answers, so the check retries until it does.
		Backend.await(() -> "已关注".equals(follow.getText().toString()));

		screen.findViewById(R.id.newest_header).performClick();
		final ThreadListFragment newest = tab(screen, ThreadListFragmentNewest.class);
		Backend.await(() -> threads(newest) > 0);
		assertTrue(rows(newest).split("\n")[0].contains("t5 美食圈新帖"));
		screen.findViewById(R.id.best_header).performClick();
		final ThreadListFragment best = tab(screen, ThreadListFragmentSelected.class);
		// The selected tab may not exist or have a view until its header is tapped, so the null
		// checks come before counting rows.
		Backend.await(() -> best != null && best.getView() != null && threads(best) > 0);
		// the elite list holds the circle's marked threads only, not the new one
		assertFalse(rows(best).contains("t5 美食圈新帖"));
		assertEquals("已关注", ((TextView) list(best).findViewById(R.id.thread_group_follow)).getText().toString());
		JSONObject groups = Backend.post("Group/getGroupList", "uid", uid, "siteid", "1").getJSONObject("Data");
		// GroupListen lists followed gids as quoted strings, so "\"1\"" matches gid 1 only, not 10
		// or 21.
		assertTrue(groups.getJSONArray("GroupListen").toString().contains("\"1\""));
	}

	@Test
	public void unfollowingAsksFirst() throws Exception {
		String uid = Backend.loginAs(RuntimeEnvironment.getApplication(), "13720000002", 1);
		// Following first makes the button start as followed, so the tap below opens the
		// confirmation.
		Backend.post("MemberCenter/setGroupFollowUnfollowInsert", "uid", uid, "gid", "2", "tab", "Follow");
		final CommunityActivity screen = open("2");
		final ThreadListFragment all = tab(screen, ThreadListFragmentAll.class);
		final TextView follow = (TextView) list(all).findViewById(R.id.thread_group_follow);
		Backend.await(() -> "已关注".equals(follow.getText().toString()));
		follow.performClick();
		// nothing is sent before the confirmation
		assertTrue(screen.followDialog.isShowing());
		// Only this confirmation sends the unfollow, after which the button text and the server
		// list both change.
		screen.followDialog.findViewById(R.id.followDialogOkTwo).performClick();
		Backend.await(() -> "+关注".equals(follow.getText().toString()));
		JSONObject groups = Backend.post("Group/getGroupList", "uid", uid, "siteid", "1").getJSONObject("Data");
		assertFalse(groups.getJSONArray("GroupListen").toString().contains("\"2\""));
	}

	@Test
	public void threadIsFavouredFromItsMoreMenuAndOpens() throws Exception {
		String uid = Backend.loginAs(RuntimeEnvironment.getApplication(), "13720000003", 1);
		// The new thread's tid is kept to find it in the favourites list and in the started
		// intent.
		String tid = Backend.post("Group/setThreadInsert", "uid", uid, "gid", "2", "tab", "group", "siteid", "1",
				"content", "t5 收藏这条").getJSONObject("Data").getString("tid");
		final CommunityActivity screen = open("2");
		final ThreadListFragment all = tab(screen, ThreadListFragmentAll.class);
		Backend.await(() -> Rows.with(list(all), "t5 收藏这条") != null);
		Rows.with(list(all), "t5 收藏这条").findViewById(R.id.thread_more).performClick();
		// not yet a favourite: the popup offers adding it
		View add = screen.morePopup.getContentView().findViewById(R.id.delete);
		assertEquals(View.VISIBLE, add.getVisibility());
		add.performClick();
		// Polls the server's collect list until it holds this tid, so the toast is checked only
		// after the request has completed.
		Backend.await(() -> Backend.post("MemberCenter/getMyCollectList", "uid", uid).getJSONArray("Data").toString()
				.contains("\"tid\":\"" + tid + "\""));
		assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());

		Rows.click(list(all), "t5 收藏这条");
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(ThemeDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(tid, next.getStringExtra("tid"));
	}

	/** Pull-down replaces a tab's threads with the first page; the bottom of the list appends the next page once. */
	@Test
	public void pullDownReplacesAndTheBottomAppendsOnce() throws Exception {
		String uid = Backend.loginAs(RuntimeEnvironment.getApplication(), "13720000004", 1);
		// Three threads in circle 4 make sure that, with one thread per page, further pages exist
		// after the first.
		for (int i = 0; i < 3; i++) {
			Backend.post("Group/setThreadInsert", "uid", uid, "gid", "4", "tab", "group", "siteid", "1", "content", "t5 宠物" + i);
		}
		final CommunityActivity screen = open("4");
		final ThreadListFragment all = tab(screen, ThreadListFragmentAll.class);
		Backend.await(() -> threads(all) >= 3);
		// Shrinking pageSize after the first load makes later loads fetch one thread each: refresh
		// gives 1 row, then reaching the end gives 2.
		screen.pageSize = 1;
		((PullToRefreshListView) list(all)).setRefreshing();
		Backend.await(() -> threads(all) == 1);
		String first = rows(all);

		// the end of the list, twice before the page comes
		Rows.scrollToEnd(list(all));
		// A second end-of-list event while the first page is still loading must not request the
		// same page again.
		Rows.scrollToEnd(list(all));
		Backend.await(() -> threads(all) == 2);
		// The pause and the extra await give a duplicate request time to arrive, so the count of 2
		// below shows only one page was appended.
		Thread.sleep(300);
		Backend.await(() -> true);
		assertEquals(2, threads(all));
		assertTrue(rows(all).startsWith(first));
		// The appended row must differ from the first one, which shows the next page was fetched
		// and not the first page again.
		assertFalse(rows(all).substring(first.length()).equals(first));

		((PullToRefreshListView) list(all)).setRefreshing();
		// A refresh drops the appended page and shows only the first page, the same row as before.
		Backend.await(() -> threads(all) == 1);
		assertEquals(first, rows(all));
	}

	/** "只看本城" keeps the threads of the user's city; unticking shows all again. */
	@Test
	public void cityOnlyKeepsTheThreadsOfTheUsersCity() throws Exception {
		// This user is in city 2, and the user signed in last is in city 1, so the device ends up
		// signed in as the city-1 user.
		String other = Backend.loginAs(RuntimeEnvironment.getApplication(), "13720000005", 2);
		Backend.post("Group/setThreadInsert", "uid", other, "gid", "3", "tab", "group", "siteid", "2", "content", "t5 上海的帖子");
		String uid = Backend.loginAs(RuntimeEnvironment.getApplication(), "13720000006", 1);
		Backend.post("Group/setThreadInsert", "uid", uid, "gid", "3", "tab", "group", "siteid", "1", "content", "t5 北京的帖子");
		final CommunityActivity screen = open("3");
		final ThreadListFragment all = tab(screen, ThreadListFragmentAll.class);
		Backend.await(() -> rows(all).contains("t5 上海的帖子") && rows(all).contains("t5 北京的帖子"));
		CheckBox cityOnly = (CheckBox) list(all).findViewById(R.id.thread_city_only);
		// Ticking the filter should drop the other city's thread and keep this city's; unticking
		// should bring it back.
		cityOnly.performClick();
		Backend.await(() -> !rows(all).contains("t5 上海的帖子"));
		assertTrue(rows(all).contains("t5 北京的帖子"));
		cityOnly.performClick();
		Backend.await(() -> rows(all).contains("t5 上海的帖子"));
	}
}
