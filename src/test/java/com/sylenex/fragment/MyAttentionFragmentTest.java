/*
 * Drives MainActivity's square tab under Robolectric against the backend reached through Backend.
 * Each test seeds users, follows and threads with Backend.post, builds the screen with square(),
 * then checks the shown rows, clicks and the intents started. follower sets one user's follows for
 * circles 1 to 3. threads subtracts the non-thread rows from the list's count. scrollToEnd sends
 * the idle scroll that asks for another page, and requests counts the square's requests in the
 * backend's log. The static rootView is cleared before each test and late replies are drained
 * after it, so one test's pages never reach another's square.
 */
package com.sylenex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sylenex.Backend;
import com.sylenex.CircleChooseActivity;
import com.sylenex.DetailActivity;
import com.sylenex.DetailActivityTest;
import com.sylenex.DetailWebViewActivity;
import com.sylenex.GroupActivity;
import com.sylenex.R;
import com.sylenex.activity.MainActivity;
import com.sylenex.activity.Rows;
import com.sylenex.bean.Circle;
import com.sylenex.bean.City;
import com.sylenex.db.SiteDB;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

/** The square feed: MainActivity's square tab over Group/getAppIndex, and its paging. */
@RunWith(RobolectricTestRunner.class)
public class MyAttentionFragmentTest {

	/** The square keeps its view in a static until it is destroyed. */
	@Before
	public void reset() {
		// Cleared before every test, so that no view built by an earlier test's square is left in
		// the static when the next MainActivity is set up.
		MyAttentionFragment.rootView = null;
	}

	/** Signs in a user who follows only this circle. */
	static String follower(String phone, String gid) throws Exception {
		// Each test passes its own phone number, so the users of different tests never share
		// follows or threads.
		String uid = DetailActivityTest.user(phone);
		// Every one of circles 1, 2 and 3 gets an explicit Follow or Unfollow, so follows left by
		// an earlier run with the same phone are overwritten. With gid "" all three are
		// unfollowed, as the no-circles test needs.
		for (String g : new String[] { "1", "2", "3" }) {
			Backend.post("MemberCenter/setGroupFollowUnfollowInsert", "uid", uid, "gid", g, "tab",
					g.equals(gid) ? "Follow" : "Unfollow");
		}
		return uid;
	}

	/**
	 * setup() takes the activity to resumed. Waiting until the square's list has an adapter lets
	 * callers count and click rows at once.
	 */
	static MainActivity square() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Backend.await(() -> list(main).getAdapter() != null);
		return main;
	}

	static ListView list(MainActivity main) {
		return (ListView) main.findViewById(R.id.pull_refresh_listview);
	}

	/** The threads the square lists (its rows less the refresh header and its two own header rows). */
	static int threads(MainActivity main) {
		// Worked example: one refresh header view, no footer and 20 thread rows give an adapter
		// count of 1 + 2 + 20 = 23. Taking off the header, the footers and the two own rows
		// (circles and tab selector) leaves 20.
		return list(main).getAdapter().getCount() - list(main).getHeaderViewsCount() - list(main).getFooterViewsCount() - 2;
	}

	/** Scrolls to the end of the list and lets it come to rest, as a fling by the user does. */
	public static void scrollToEnd(ListView list) {
		// A selection only takes effect at the next layout, so measure and layout follow at once
		// with the list's own width and height. This leaves the last rows really shown before the
		// idle event is sent.
		list.setSelection(list.getCount() - 1);
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		// ListView has no getter for its scroll listener, so it is read from the private
		// AbsListView field. An idle state change is what the square answers by asking for the
		// next page, as the paging test relies on.
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** How many square requests of this user the backend stand-in has answered. */
	public static long requests(String uid) throws Exception {
		// Reads the whole log on every call and counts Group/getAppIndex lines for exactly this
		// uid. The pattern needs "{" or a space before uid= and "," or "}" after the value, so a
		// uid of 12 does not match a line with uid=123.
		return Files.readAllLines(Paths.get("stubs/server/out/server.log"), StandardCharsets.UTF_8).stream()
				.filter(l -> l.contains("Group/getAppIndex") && l.matches(".*[{ ]uid=" + uid + "[,}].*")).count();
	}

	@After
	public void drain() throws Exception {
		// A page still on its way would reach the square of the next test, whose first page resets the static
		// isfirstPage: let it land here.
		Thread.sleep(500);
		// Idling the main looper runs the callbacks the late reply has posted, so it is handled
		// while this test's activity still exists.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void squareShowsMyCirclesNoticesAndThreads() throws Exception {
		// Only circle 2 is followed; it is the circle the grid click and the publish menu below
		// must offer.
		String uid = follower("13710005001", "2");
		// The recent city carries "1", the same siteid the thread below is posted with. The title
		// check expects its name, 北京. The database is closed before MainActivity is built.
		SiteDB sites = new SiteDB(RuntimeEnvironment.getApplication());
		sites.saveRecent(new City("北京", "1", "", "116.40,39.90", "beijing"));
		sites.close();
		Backend.post("Group/setThreadInsert", "uid", uid, "gid", "2", "siteid", "1", "content", "广场上的第一帖");
		MainActivity main = square();
		View root = main.getWindow().getDecorView();
		assertEquals("北京·生活范", ((TextView) main.findViewById(R.id.title)).getText().toString());
		assertTrue(DetailActivityTest.shows(root, "旅游"));
		assertTrue(DetailActivityTest.shows(root, "全部圈子"));
		assertTrue(DetailActivityTest.shows(root, "欢迎使用"));
		assertTrue(DetailActivityTest.shows(root, "广场上的第一帖"));

		// The first thread row comes after the refresh header, the circles and the tab selector.
		list(main).performItemClick(null, 3, 3);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
		// Asked with the same uid, siteid 1 and tab "newest" as the square, so element 0 is the
		// thread shown at position 3.
		String newest = Backend.post("Group/getAppIndex", "uid", uid, "siteid", "1", "tab", "newest").getJSONObject("Data")
				.getJSONArray("SiteidListenGroupThreadList").getJSONObject(0).getString("id");
		assertEquals(newest, next.getStringExtra("tid"));

		((GridView) main.findViewById(R.id.pictrue_bar_gridview)).performItemClick(null, 0, 0);
		// The grid of my circles holds only circle 2, so its position 0 must start GroupActivity
		// with cId "2".
		next = shadowOf(main).getNextStartedActivity();
		assertEquals(GroupActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("cId"));

		// "来一发" offers my circles to publish in.
		main.findViewById(R.id.right_ib).performClick();
		// The menu is a PopupWindow outside the activity's views, so it is fetched as the
		// application's latest popup. Its list's first row starts CircleChooseActivity.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) menu.getContentView()).performItemClick(null, 0, 0);
		next = shadowOf(main).getNextStartedActivity();
		assertEquals(CircleChooseActivity.class.getName(), next.getComponent().getClassName());
		// The circles travel as a Serializable ArrayList. Its first element is circle 2, the only
		// one followed.
		@SuppressWarnings("unchecked")
		ArrayList<Circle> circles = (ArrayList<Circle>) next.getSerializableExtra("circles");
		assertEquals("2", circles.get(0).getId());
	}

	@Test
	public void squarePagesByTheLastAddtimeAndStopsAtAnEmptyPage() throws Exception {
		String uid = follower("13710005003", "3");
		// 21 threads fill a 20-thread first page and leave exactly one for the second.
		for (int i = 1; i <= 21; i++) {
			Backend.post("Group/setThreadInsert", "uid", uid, "gid", "3", "siteid", "1", "content", "照片" + i);
		}
		MainActivity main = square();
		assertEquals(20, threads(main));
		JSONArray first = Backend.post("Group/getAppIndex", "uid", uid, "siteid", "1", "tab", "newest")
				.getJSONObject("Data").getJSONArray("SiteidListenGroupThreadList");
		// The cursor is the addtime of the 20th and last thread of the first page. Passed as
		// timestamp, it gives the following page, whose first id the 21st row must carry.
		String cursor = first.getJSONObject(19).getString("addtime");
		String next = Backend.post("Group/getAppIndex", "uid", uid, "siteid", "1", "tab", "newest", "timestamp", cursor)
				.getJSONObject("Data").getJSONArray("SiteidListenGroupThreadList").getJSONObject(0).getString("id");
		scrollToEnd(list(main));
		// More than 20 threads means the second page was appended to the first rather than shown
		// in its place.
		Backend.await(() -> threads(main) > 20);
		// The 21st thread is the first of the page after the last addtime of the first page.
		list(main).performItemClick(null, 3 + 20, 3 + 20);
		// The click at 3 + 20 = 23 hits the 21st thread: three rows come before the first thread,
		// then 20 from page one.
		assertEquals(next, shadowOf(main).getNextStartedActivity().getStringExtra("tid"));
		// Pages follow until one comes back empty; then the square asks no more.
		int shown;
		// Each pass scrolls to the end and waits for the reply. The loop stops at the first pass
		// that adds no thread, that is, once an empty page has come back.
		do {
			shown = threads(main);
			long asked = requests(uid);
			scrollToEnd(list(main));
			// Both conditions are needed. A new logged request alone can come before its reply is
			// shown, and a hidden loading row alone can come before the request is made.
			Backend.await(() -> requests(uid) > asked
					&& main.findViewById(R.id.loading_ll).getVisibility() != View.VISIBLE);
		} while (threads(main) > shown);
		// One more scroll after the empty page. Once the looper has run what it posted, the log
		// count must be unchanged, so no further request reached the backend.
		long asked = requests(uid);
		scrollToEnd(list(main));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(asked, requests(uid));
	}

	@Test
	public void eachTabListsItsOwnThreads() throws Exception {
		// Circle 1 is the circle whose seeded elite thread the elite tab must show.
		String uid = follower("13710005005", "1");
		Backend.post("Group/setThreadInsert", "uid", uid, "gid", "1", "siteid", "1", "content", "普通的一帖");
		MainActivity main = square();
		ListView list = list(main);
		assertTrue(com.sylenex.DetailItemActivityTest.lists(list, "普通的一帖"));
		int newest = threads(main);
		main.findViewById(R.id.elite_ll).performClick();
		// A non-empty count that differs from the newest tab's count tells that the elite reply
		// has replaced the shown rows.
		Backend.await(() -> threads(main) > 0 && threads(main) != newest);
		// The seeded elite thread is the only one of this circle with ctype 1.
		assertEquals(1, threads(main));
		assertTrue(com.sylenex.DetailItemActivityTest.lists(list, "欢迎来到美食圈"));
		assertTrue(!com.sylenex.DetailItemActivityTest.lists(list, "普通的一帖"));
		list.performItemClick(null, 3, 3);
		// "101" is the tid of that seeded elite thread, the only thread row at position 3.
		assertEquals("101", shadowOf(main).getNextStartedActivity().getStringExtra("tid"));
		// Back on the newest tab its own list is still there, with no new request.
		long asked = requests(uid);
		// No await follows the click: the newest tab's rows must be there at once, and the
		// unchanged log count shows they came without a request.
		main.findViewById(R.id.newest_ll).performClick();
		assertEquals(newest, threads(main));
		assertEquals(asked, requests(uid));
	}

	@Test
	public void aWebThreadOpensTheWebScreenWhichShowsItsTitle() throws Exception {
		follower("13710005006", "1");
		MainActivity main = square();
		// The recommend tab lists the web thread that is clicked below.
		main.findViewById(R.id.recommend_ll).performClick();
		Backend.await(() -> com.sylenex.DetailItemActivityTest.lists(list(main), "中心广场美食节"));
		Rows.click(list(main), "中心广场美食节");
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(DetailWebViewActivity.class.getName(), next.getComponent().getClassName());
		WebView page = Robolectric.buildActivity(DetailWebViewActivity.class, next).setup().get().findViewById(R.id.webview);
		// The Robolectric WebView loads nothing by itself, so onPageFinished is called by hand
		// with its last URL. The screen then loads a javascript:generateThemeHTML( URL, which must
		// carry the thread's text.
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		Backend.await(() -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:generateThemeHTML("));
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("美食节本周六开幕"));
	}

	@Test
	public void withoutCirclesTheSquareOffersToFollowSome() throws Exception {
		follower("13710005004", "");
		MainActivity main = square();
		// With no circles followed there are no thread rows at all, and the add-circle row must be
		// shown instead.
		assertEquals(0, threads(main));
		View more = main.findViewById(R.id.add_circle_rl);
		assertTrue(more.isShown());
		more.performClick();
		assertEquals(com.sylenex.AllCircleActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void publishedThemeRefreshesTheSquare() throws Exception {
		String uid = follower("13710005002", "1");
		MainActivity main = square();
		// The thread is posted only after the square has loaded, so it can only appear if the
		// send_msg_success broadcast makes the square load again.
		Backend.post("Group/setThreadInsert", "uid", uid, "gid", "1", "siteid", "1", "content", "刚发的美食帖");
		main.sendBroadcast(new Intent("send_msg_success"));
		Backend.await(() -> DetailActivityTest.shows(main.getWindow().getDecorView(), "刚发的美食帖"));
	}
}
