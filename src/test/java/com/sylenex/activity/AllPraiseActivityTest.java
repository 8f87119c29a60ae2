/*
 * Tests the list of users who praised a theme. Two users praise a fresh theme through the server,
 * and the list shows both praisers. A pull-down refresh must replace the rows rather than append
 * them, and tapping a row opens that user's page. A theme with no praise shows the empty layout
 * instead of the list.
 */
package com.sylenex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.sylenex.Backend;
import com.sylenex.R;
import com.sylenex.widget.pullrefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Who praised a theme (3009), as the theme's praisers open it; a praiser's page opens. */
@RunWith(RobolectricTestRunner.class)
public class AllPraiseActivityTest {

	/**
	 * Opened directly with the tid extra, which is all the screen needs to load its praisers.
	 */
	private static AllPraiseActivity open(String tid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllPraiseActivity.class).putExtra("tid", tid);
		return Robolectric.buildActivity(AllPraiseActivity.class, intent).setup().get();
	}

	@Test
	public void listsThePraisersAndOpensOne() throws Exception {
		String author = Backend.loginAs(RuntimeEnvironment.getApplication(), "13720000111", 1);
		// ThemeDetailActivityTest.theme posts a theme as the same phone and returns its tid, so
		// author owns it.
		String tid = ThemeDetailActivityTest.theme("13720000111", "t5 被赞的帖子");
		String first = Backend.loginAs(RuntimeEnvironment.getApplication(), "13720000112", 1);
		// uid is the praiser and tuid the theme's author; YesPraise adds the praise.
		Backend.post("MemberCenter/setThreadPraiseInsert", "uid", first, "tid", tid, "tuid", author, "tab", "YesPraise");
		String second = Backend.loginAs(RuntimeEnvironment.getApplication(), "13720000113", 1);
		Backend.post("MemberCenter/setThreadPraiseInsert", "uid", second, "tid", tid, "tuid", author, "tab", "YesPraise");

		final AllPraiseActivity screen = open(tid);
		final ListView list = (ListView) screen.findViewById(R.id.listview);
		Backend.await(() -> Rows.of(list).size() == 2);
		// The first praiser's row comes first.
		assertTrue(Rows.text(list).startsWith("用户0112"));
		assertTrue(Rows.text(list).contains("用户0113"));

		// pull-down shows the praisers again, not twice
		((PullToRefreshListView) list).setRefreshing();
		Backend.await(() -> !((PullToRefreshListView) list).isRefreshing());
		assertEquals(2, Rows.of(list).size());

		Rows.click(list, "用户0113");
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(UserDetailActivity.class.getName(), next.getComponent().getClassName());
		// The opened page gets the praiser's uid as a string extra.
		assertEquals(second, next.getStringExtra("uid"));
	}

	@Test
	public void noPraiseShowsTheEmptyPage() throws Exception {
		String tid = ThemeDetailActivityTest.theme("13720000111", "t5 没人赞");
		final AllPraiseActivity screen = open(tid);
		// With no praisers the empty layout appears and the list itself is GONE.
		Backend.await(() -> screen.findViewById(R.id.emptyLayout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, screen.findViewById(R.id.listview).getVisibility());
	}
}
