/*
 * Covers the favourites screen against the backend helper. favourite() creates a theme by a fixed
 * author and favourites it for a user. onServer() reads the server's list. shown() reads the
 * screen's list by tapping each row and collecting the tid from each DetailActivity Intent.
 * MyCollectFragment and MyCouponFragment keep static views and an instance, so setUp resets them
 * and tearDown destroys every screen open() built. Tests cover ordering, removal, the empty state,
 * pull-to-refresh, reopening, and a coupon favourited through a web page's JavaScript bridge.
 */
package com.sylenex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.sylenex.Backend;
import com.sylenex.DetailActivity;
import com.sylenex.R;
import com.sylenex.WebViewActivity;
import com.sylenex.fragment.MyCollectFragment;
import com.sylenex.fragment.MyCouponFragment;
import com.sylenex.widget.pullrefresh.PullToRefreshListView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** My favourites, opening and removing one, and the list's reloads. */
@RunWith(RobolectricTestRunner.class)
public class MyCollectActivityTest {

	private Context context;
	private String author;

	@Before
	public void setUp() throws Exception {
		// Static fragment state is reset before each test, so the new screen builds its pages
		// afresh.
		MyCollectFragment.removeRootView();
		MyCollectFragment.myCollectFragment = null;
		MyCouponFragment.removeRootView();
		context = RuntimeEnvironment.getApplication();
		// The author logs in here only to get a uid for favourite(); each test then logs in its
		// own user.
		author = Backend.loginAs(context, "13740000602", 1);
	}

	/** A new theme by the author, favourited by uid. */
	private String favourite(String uid, String content) throws Exception {
		// The theme is posted as the author and favourited as uid, and its tid is returned to
		// compare with what DetailActivity Intents carry.
		String tid = Backend.post("Group/setThreadInsert", "uid", author, "gid", "1", "content", content)
				.getJSONObject("Data").getString("tid");
		Backend.post("MemberCenter/setUserFavInsert", "uid", uid, "tid", tid, "tab", "YesFav");
		return tid;
	}

	/** The pages are singletons: a screen left open would keep them from the next test's screen. */
	private final List<ActivityController<MyCollectActivity>> screens = new ArrayList<ActivityController<MyCollectActivity>>();

	@After
	public void tearDown() {
		for (ActivityController<MyCollectActivity> screen : screens) {
			// Screens a test already destroyed itself are skipped.
			if (!screen.get().isDestroyed()) {
				screen.pause().stop().destroy();
			}
		}
	}

	private ActivityController<MyCollectActivity> open() throws Exception {
		ActivityController<MyCollectActivity> screen = Robolectric.buildActivity(MyCollectActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyCollectActivity.class)).setup();
		screens.add(screen);
		// loading_bar existing and being GONE is the sign that the first load finished.
		Backend.await(() -> screen.get().findViewById(R.id.loading_bar) != null
				&& screen.get().findViewById(R.id.loading_bar).getVisibility() == View.GONE);
		return screen;
	}

	/** The themes the list shows, in order, as a tap on each row opens them. */
	private static List<String> shown(MyCollectActivity screen) {
		ListView list = screen.findViewById(R.id.pull_refresh_listview);
		List<String> tids = new ArrayList<String>();
		// Header and footer rows are left out of the count, and the loop starts at position 1 with
		// position 0 taken as the header. For example, a count of 4 with one header and one footer
		// taps positions 1 and 2.
		int rows = list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
		for (int i = 1; i <= rows; i++) {
			list.performItemClick(null, i, 0);
			// Each tap's Intent is taken off the queue at once, so the next call reads the next
			// tap's Intent.
			Intent next = shadowOf(screen).getNextStartedActivity();
			assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
			tids.add(next.getStringExtra("tid"));
		}
		return tids;
	}

	private static List<String> onServer(String uid) throws Exception {
		JSONArray data = Backend.post("MemberCenter/getMyCollectList", "uid", uid, "tab", "Thread").getJSONArray("Data");
		List<String> tids = new ArrayList<String>();
		for (int i = 0; i < data.length(); i++) {
			// The server list's id field is the theme's tid, so the two lists can be compared
			// directly.
			tids.add(data.getJSONObject(i).getString("id"));
		}
		return tids;
	}

	@Test
	public void listsMyFavouritesNewestFirstAndRemovesOne() throws Exception {
		String uid = Backend.loginAs(context, "13740000601", 1);
		String older = favourite(uid, "收藏一");
		String newer = favourite(uid, "收藏二");
		MyCollectActivity screen = open().get();
		List<String> tids = shown(screen);
		// The screen's order must equal the server's, and the newer favourite must come before the
		// older one.
		assertEquals(onServer(uid), tids);
		assertTrue(tids.indexOf(newer) < tids.indexOf(older));
		ListView list = screen.findViewById(R.id.pull_refresh_listview);
		// The long-click position adds 1 for the header row, matching the positions shown() taps.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1 + tids.indexOf(newer), 0);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_sure).performClick();
		// The wait checks both the server and the list, since the removal request and the list's
		// reload finish after the click.
		Backend.await(() -> !onServer(uid).contains(newer) && shown(screen).size() == tids.size() - 1);
		assertFalse(shown(screen).contains(newer));
		assertTrue(shown(screen).contains(older));
	}

	@Test
	public void emptyFavouritesSayNothingIsThere() throws Exception {
		Backend.loginAs(context, "1374000" + (5000 + new Random().nextInt(5000)), 1);
		MyCollectActivity screen = open().get();
		// A fresh user with no favourites gets the no_data_ll view and no rows.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.no_data_ll).getVisibility());
		assertTrue(shown(screen).isEmpty());
	}

	@Test
	public void pullingDownAndComingBackShowTheNewestFavourite() throws Exception {
		String uid = Backend.loginAs(context, "13740000603", 1);
		favourite(uid, "旧收藏");
		ActivityController<MyCollectActivity> first = open();
		String added = favourite(uid, "新收藏");
		PullToRefreshListView list = first.get().findViewById(R.id.pull_refresh_listview);
		// setRefreshing starts the reload as a pull-down would, and the wait ends when refreshing
		// stops.
		list.setRefreshing();
		Backend.await(() -> !list.isRefreshing());
		assertEquals(onServer(uid), shown(first.get()));
		assertEquals(added, shown(first.get()).get(0));
		// Leaving and opening the page again loads it afresh.
		first.pause().stop().destroy();
		String third = favourite(uid, "再收藏");
		MyCollectActivity again = open().get();
		// The reopened screen fills its rows after loading, so the test waits for a non-empty
		// list.
		Backend.await(() -> !shown(again).isEmpty());
		assertEquals(third, shown(again).get(0));
	}

	/** The discover tab's coupon page favourites coupon 1 through its bridge; the 优惠券 tab lists it until it is un-favourited. */
	@Test
	public void aCouponFavouritedOnItsPageShowsUnderTheCouponTab() throws Exception {
		Backend.loginAs(context, "1374000" + (5000 + new Random().nextInt(5000)), 1);
		String page = "http://w.lifeportal.example/coupon/1?from=app";
		WebView web = Robolectric.buildActivity(WebViewActivity.class,
				new Intent(context, WebViewActivity.class).putExtra("url", page)).setup().get().findViewById(R.id.webview);
		// The bridge is fetched by its registered name androidjs and called directly, as the
		// page's JavaScript would. Passing false favourites coupon 1, and the page answers by
		// loading updateFavoriteUI('Y').
		WebViewActivity.WebAppInterface bridge = (WebViewActivity.WebAppInterface) shadowOf(web).getJavascriptInterface("androidjs");
		bridge.favorite("1", 3, "false");
		Backend.await(() -> "javascript:updateFavoriteUI('Y')".equals(shadowOf(web).getLastLoadedUrl()));
		ActivityController<MyCollectActivity> screen = open();
		screen.get().findViewById(R.id.coupon_tab).performClick();
		// Tapping coupon_tab moves the ViewPager to page 1.
		assertEquals(1, ((ViewPager) screen.get().findViewById(R.id.collect_vp)).getCurrentItem());
		// The coupon list is read through MyCouponFragment.newInstance().getView(), relying on it
		// returning the page the pager shows.
		ListView list = MyCouponFragment.newInstance().getView().findViewById(R.id.pull_refresh_listview);
		Backend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		// A count of 3 is the one coupon row plus two other rows, and position 1 is that coupon.
		assertEquals(3, list.getAdapter().getCount());
		list.performItemClick(null, 1, 0);
		// Opening the coupon passes the coupon page's own URL in the url extra.
		assertEquals(page, shadowOf(screen.get()).getNextStartedActivity().getStringExtra("url"));
		// Passing true un-favourites the coupon, confirmed by the page loading
		// updateFavoriteUI('N').
		bridge.favorite("1", 3, "true");
		Backend.await(() -> "javascript:updateFavoriteUI('N')".equals(shadowOf(web).getLastLoadedUrl()));
		// The screen is destroyed and reopened, so the coupon tab loads afresh and shows
		// no_data_ll.
		screen.pause().stop().destroy();
		open();
		Backend.await(() -> MyCouponFragment.newInstance().getView().findViewById(R.id.no_data_ll).getVisibility() == View.VISIBLE);
	}
}
