/*
 * Opens GroupActivity for a circle id and title and waits until the shown tab's list has an
 * adapter. It then checks rows, ordering, paging and follow state against the backend, which the
 * test queries directly. list finds the current tab by taking the fragment at the pager's current
 * index, so it relies on the fragment manager holding the tabs in tab order. Positions count two
 * leading rows, the refresh header and the circle header, before the first thread, and threads and
 * opens both depend on that. The controller is kept so that leave can destroy the screen, which
 * frees the tab fragments kept in statics.
 */
package com.sylenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A circle's threads: GroupActivity with its all/newest/elite tabs, follow and unfollow. */
@RunWith(RobolectricTestRunner.class)
public class GroupActivityTest {

	/**
	 * Replaced by each open; leave uses it to end the screen both after a test and in the middle
	 * of one.
	 */
	private ActivityController<GroupActivity> controller;

	/** The tab fragments are kept in statics until their screen is destroyed, as when the user leaves it. */
	@After
	public void leave() throws Exception {
		// A test that never opened a screen has nothing to wind down.
		if (controller != null) {
			// The other tabs' first pages may still be on their way: let them land while their fragments live.
			Thread.sleep(500);
			// Delivers the results that arrived during the sleep while their fragments still
			// exist.
			shadowOf(Looper.getMainLooper()).idle();
			// Runs the same lifecycle a user leaving the screen would; destroy is what lets go of
			// the statics.
			controller.pause().stop().destroy();
		}
	}

	/**
	 * cId carries the circle id and cTitle the header title.
	 */
	GroupActivity open(String gid, String title) throws Exception {
		controller = Robolectric.buildActivity(GroupActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				GroupActivity.class).putExtra("cId", gid).putExtra("cTitle", title)).setup();
		GroupActivity screen = controller.get();
		// The adapter appears once the first page has been shown.
		Backend.await(() -> list(screen).getAdapter() != null);
		return screen;
	}

	/** The list of the tab that is shown. */
	static ListView list(GroupActivity screen) {
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) screen.findViewById(R.id.vp_list);
		// The fragment index must match the pager index, so this breaks if the manager ever holds
		// the tabs in another order.
		android.support.v4.app.Fragment tab = screen.getSupportFragmentManager().getFragments().get(pager.getCurrentItem());
		return (ListView) tab.getView().findViewById(R.id.pull_refresh_listview);
	}

	static boolean follows(String uid, String gid) throws Exception {
		// GroupListen holds the ids of the circles the user follows, as strings.
		JSONArray listen = Backend.post("Group/getGroupList", "uid", uid, "siteid", "1").getJSONObject("Data")
				.getJSONArray("GroupListen");
		for (int i = 0; i < listen.length(); i++) {
			if (gid.equals(listen.getString(i))) {
				return true;
			}
		}
		return false;
	}

	/** Whether the circle header's follow button shows this picture. */
	static boolean shown(GroupActivity screen, int drawable) {
		android.widget.ImageView button = (android.widget.ImageView) screen.findViewById(R.id.attention_iv);
		// Compares the resource id the shown drawable was created from, not its pixels.
		return shadowOf(button.getDrawable()).getCreatedFromResId() == drawable;
	}

	@Test
	public void circleShowsItsThreadsAndIsFollowed() throws Exception {
		String uid = DetailActivityTest.user("13710002001");
		// Unfollowing first makes the button start from the join state whatever earlier runs left
		// behind.
		Backend.post("MemberCenter/setGroupFollowUnfollowInsert", "uid", uid, "gid", "3", "tab", "Unfollow");
		String tid = Backend.post("Group/setThreadInsert", "uid", uid, "gid", "3", "siteid", "1", "content", "摄影圈新帖")
				.getJSONObject("Data").getString("tid");
		GroupActivity screen = open("3", "摄影");
		assertTrue(DetailActivityTest.shows(screen.getWindow().getDecorView(), "摄影圈新帖"));
		assertTrue(DetailActivityTest.shows(screen.getWindow().getDecorView(), "摄影"));
		// The first thread row comes after the refresh header and the circle header.
		ListView list = list(screen);
		// Position 2 is the first thread, after the two header rows.
		list.performItemClick(null, 2, 2);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(tid, next.getStringExtra("tid"));

		screen.findViewById(R.id.attention_iv).performClick();
		// Both the backend and the button picture must change before the test goes on.
		Backend.await(() -> follows(uid, "3") && shown(screen, R.drawable.quanzi_yijiaru_un));
		// Unfollowing asks first.
		screen.findViewById(R.id.attention_iv).performClick();
		// The confirm button tv_sure sits in the latest alert dialog's window.
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.tv_sure).performClick();
		Backend.await(() -> !follows(uid, "3") && shown(screen, R.drawable.quanzi_jiaru_un));
	}

	static String tid(String uid, String content) throws Exception {
		return Backend.post("Group/setThreadInsert", "uid", uid, "gid", "2", "siteid", "1", "content", content)
				.getJSONObject("Data").getString("tid");
	}

	/** The tid the row at this list position opens. */
	static String opens(GroupActivity screen, int position) {
		list(screen).performItemClick(null, position, position);
		return shadowOf(screen).getNextStartedActivity().getStringExtra("tid");
	}

	@Test
	public void allTabPutsTheLastRepliedFirstAndNewestTheLastPosted() throws Exception {
		String uid = DetailActivityTest.user("13710002002");
		String older = tid(uid, "先发的帖子");
		String newer = tid(uid, "后发的帖子");
		// A reply on the older thread makes it the last replied, so it should lead the all tab
		// while newer still leads the newest tab.
		Backend.post("Group/setPostInsert", "tid", older, "uid", uid, "siteid", "1", "content", "顶一下");
		GroupActivity screen = open("2", "旅游");
		assertEquals(older, opens(screen, 2));
		((android.support.v4.view.ViewPager) screen.findViewById(R.id.vp_list)).setCurrentItem(1);
		Backend.await(() -> list(screen).getAdapter() != null);
		assertEquals(newer, opens(screen, 2));
	}

	static int threads(GroupActivity screen) {
		// Example: a page of 20 threads with one footer gives an adapter count of 23, and 23 − 1 −
		// 2 = 20.
		return list(screen).getAdapter().getCount() - list(screen).getFooterViewsCount() - 2;
	}

	@Test
	public void allTabPagesByTheLastReplyTime() throws Exception {
		String uid = DetailActivityTest.user("13710002003");
		for (int i = 1; i <= 21; i++) {
			tid(uid, "旅行日记" + i);
		}
		GroupActivity screen = open("2", "旅游");
		// The backend's first page of the all tab has 20 threads; the 20th one's lasttime is the
		// cursor for the next page, whose first id row 22 should open.
		JSONArray first = Backend.post("Group/getGroupThreadList", "gid", "2", "uid", uid, "siteid", "1", "tab", "all")
				.getJSONObject("Data").getJSONArray("GroupThreadList");
		String next = Backend.post("Group/getGroupThreadList", "gid", "2", "uid", uid, "siteid", "1", "tab", "all",
				"lasttime", first.getJSONObject(19).getString("lasttime")).getJSONObject("Data")
				.getJSONArray("GroupThreadList").getJSONObject(0).getString("id");
		// Refresh header and circle header, then 20 threads.
		assertEquals(20, threads(screen));
		com.sylenex.fragment.MyAttentionFragmentTest.scrollToEnd(list(screen));
		Backend.await(() -> threads(screen) > 20);
		// Row 2 + 20 is the first thread of the second page.
		assertEquals(next, opens(screen, 2 + 20));
	}

	@Test
	public void allTabPagesAgainWhenOpenedAfterItsListRanOut() throws Exception {
		String uid = DetailActivityTest.user("13710002006");
		for (int i = 1; i <= 21; i++) {
			tid(uid, "再翻一页" + i);
		}
		GroupActivity screen = open("2", "旅游");
		// The loop scrolls until one scroll adds no threads, waiting each time for the loading
		// footer to hide, so the list has run out when it ends.
		int shown;
		do {
			shown = threads(screen);
			com.sylenex.fragment.MyAttentionFragmentTest.scrollToEnd(list(screen));
			Backend.await(() -> screen.findViewById(R.id.loading_ll).getVisibility() == View.GONE);
		} while (threads(screen) > shown);
		// Destroys the first screen so that the next open builds a fresh one.
		leave();
		GroupActivity again = open("2", "旅游");
		// The new screen shows a first page of 20 and can page again, so paging state is not
		// carried over from the screen that ran out.
		assertEquals(20, threads(again));
		com.sylenex.fragment.MyAttentionFragmentTest.scrollToEnd(list(again));
		Backend.await(() -> threads(again) > 20);
	}

	@Test
	public void eliteTabOfACircleWithoutEliteThreadsSaysSo() throws Exception {
		DetailActivityTest.user("13710002004");
		GroupActivity screen = open("3", "摄影");
		((android.support.v4.view.ViewPager) screen.findViewById(R.id.vp_list)).setCurrentItem(2);
		Backend.await(() -> list(screen).getAdapter() != null);
		android.support.v4.app.Fragment elite = screen.getSupportFragmentManager().getFragments().get(2);
		assertTrue(elite instanceof com.sylenex.fragment.EliteFragment);
		assertEquals(View.VISIBLE, elite.getView().findViewById(R.id.no_data_ll).getVisibility());
		// A count minus footers of 2 means that only the two header rows are in the adapter and no
		// thread rows.
		assertEquals(1, list(screen).getAdapter().getCount() - list(screen).getFooterViewsCount() - 1);
	}

	@Test
	public void threadIsFavouritedFromItsRowMenu() throws Exception {
		String uid = DetailActivityTest.user("13710002005");
		String tid = tid(uid, "列表里收藏");
		GroupActivity screen = open("2", "旅游");
		ListView list = list(screen);
		View row = null;
		// Searches only the rows currently laid out, keeping the last one that shows the thread's
		// text.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (com.sylenex.DetailItemActivityTest.showsPart(list.getChildAt(i), "列表里收藏")) {
				row = list.getChildAt(i);
			}
		}
		row.findViewById(R.id.imageview_more).performClick();
		// The row's more button opens a popup, which is taken from the application's shadow.
		android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.collect).performClick();
		Backend.await(() -> "1".equals(DetailActivityTest.detail(uid, tid).getJSONObject("Data")
				.getJSONObject("ThreadContent").getString("ufav")));
		// The popup is dismissed once the favourite has been made.
		assertTrue(!menu.isShowing());
	}

	@Test
	public void reselectingATabAfterTheScreenIsRebuiltStaysOnTheCircle() throws Exception {
		DetailActivityTest.user("13710002009");
		open("3", "摄影");
		// Turning the phone rebuilds the screen; the pager finds its tabs again without creating them.
		controller.recreate();
		android.view.ViewGroup tabs = (android.view.ViewGroup) controller.get().findViewById(R.id.indicator);
		((android.view.ViewGroup) tabs.getChildAt(0)).getChildAt(0).performClick();
		// The reselected tab must still load the circle's list on the rebuilt screen.
		Backend.await(() -> list(controller.get()).getAdapter() != null);
	}
}
