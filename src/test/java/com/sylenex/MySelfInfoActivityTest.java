/*
 * Drives MySelfInfoActivity under Robolectric against the backend. setUp signs in one user, and
 * each test creates threads and replies through backend posts, then opens the page. The tests
 * check the page's header, which pager page it starts on, and which thread a tapped row opens.
 * open waits for the page to settle, list finds a pager page's ListView through the fragment
 * manager, opens taps a row and reads the intent it started, and rows counts data rows without
 * footers. The second test sends the page's reload broadcast and checks that the thread list is
 * replaced rather than appended to.
 */
package com.sylenex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sylenex.fragment.MyReplyListFragment;
import com.sylenex.fragment.MyThemeListFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** My threads and my replies (opened from the my tab's two counters), and their reload. */
@RunWith(RobolectricTestRunner.class)
public class MySelfInfoActivityTest {

	private Context context;
	private String uid;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		uid = Backend.loginAs(context, "13740000701", 1);
	}

	/**
	 * Without the "pinlun" extra the page starts on its threads page (index 0); with it, on the
	 * replies page (index 1), as the first test's last assertion shows. Returns only once R.id.f1
	 * has turned GONE, so callers read the page after that change.
	 */
	private static MySelfInfoActivity open(boolean replies) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MySelfInfoActivity.class);
		if (replies) {
			intent.putExtra("pinlun", true);
		}
		MySelfInfoActivity screen = Robolectric.buildActivity(MySelfInfoActivity.class, intent).setup().get();
		Backend.await(() -> screen.findViewById(R.id.f1).getVisibility() == View.GONE);
		return screen;
	}

	/** The list of the page's fragment of the given type. */
	private static ListView list(MySelfInfoActivity screen, Class<? extends Fragment> type) {
		// Returns the first fragment of the wanted type whose view exists. A page whose view has
		// not been built yet is skipped, and if no page qualifies the AssertionError names the
		// missing type.
		for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f) && f.getView() != null) {
				return f.getView().findViewById(R.id.listview);
			}
		}
		throw new AssertionError("no page " + type.getSimpleName());
	}

	/** The thread a tap on a row opens. */
	private static String opens(MySelfInfoActivity screen, ListView list, int row) {
		// Each call takes the next started activity off the shadow's queue, so a null result means
		// this tap started nothing.
		list.performItemClick(null, row, 0);
		Intent next = shadowOf(screen).getNextStartedActivity();
		return next == null ? null : next.getStringExtra("tid");
	}

	private static int rows(ListView list) {
		// Footer views are counted by the adapter but hold no thread: an adapter of 21 entries
		// with one footer gives 20 rows.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	@Test
	public void showsMyThreadsAndTheThreadsIReplied() throws Exception {
		String author = Backend.loginAs(context, "13740000702", 1);
		String theirs = Backend.post("Group/setThreadInsert", "uid", author, "gid", "2", "content", "别人的帖子")
				.getJSONObject("Data").getString("tid");
		// The author's sign-in replaced the device's uid, so the setUp user is restored here; the
		// thread, the reply and the opened page then all belong to that user.
		com.sylenex.util.AppUtils.setUid(context, uid);
		String mine = Backend.post("Group/setThreadInsert", "uid", uid, "gid", "1", "content", "我的帖子")
				.getJSONObject("Data").getString("tid");
		Backend.post("Group/setPostInsert", "uid", uid, "tid", theirs, "content", "我的回复");
		JSONObject me = Backend.post("MemberCenter/getMyIndexInfo", "uid", uid).getJSONObject("Data");
		MySelfInfoActivity screen = open(false);
		// Header texts must match what getMyIndexInfo returns for the same user, with the integral
		// shown after its fixed prefix.
		assertEquals(me.getString("nickname"), ((TextView) screen.findViewById(R.id.poster)).getText().toString());
		assertEquals("积分：" + me.getString("integration"), ((TextView) screen.findViewById(R.id.integral)).getText().toString());
		assertEquals(0, ((ViewPager) screen.findViewById(R.id.vp_list)).getCurrentItem());
		assertEquals(mine, opens(screen, list(screen, MyThemeListFragment.class), 0));
		// Tapping tiebt moves the pager to page 1, where the replies list shows the thread this
		// user replied to, not the user's own thread.
		screen.findViewById(R.id.tiebt).performClick();
		assertEquals(1, ((ViewPager) screen.findViewById(R.id.vp_list)).getCurrentItem());
		assertEquals(theirs, opens(screen, list(screen, MyReplyListFragment.class), 0));
		// The my tab's comment counter opens the same page on the replies.
		assertEquals(1, ((ViewPager) open(true).findViewById(R.id.vp_list)).getCurrentItem());
	}

	@Test
	public void aNewThreadBroadcastReloadsWithoutDoubling() throws Exception {
		Backend.post("Group/setThreadInsert", "uid", uid, "gid", "1", "content", "第一帖");
		MySelfInfoActivity screen = open(false);
		int before = rows(list(screen, MyThemeListFragment.class));
		String added = Backend.post("Group/setThreadInsert", "uid", uid, "gid", "1", "content", "刚发的帖子")
				.getJSONObject("Data").getString("tid");
		// The broadcast is sent only after the new thread exists on the server, so the reload it
		// triggers can already fetch that thread.
		context.sendBroadcast(new Intent("send_msg_success"));
		// Polls through opens, which taps row 0 on every try; the wait ends once the top row opens
		// the new thread.
		Backend.await(() -> added.equals(opens(screen, list(screen, MyThemeListFragment.class), 0)));
		// A reload that appended would show the old rows twice. The expected count is capped at
		// 20: with 3 rows before it expects 4, with 20 before it still expects 20.
		assertEquals(Math.min(before + 1, 20), rows(list(screen, MyThemeListFragment.class)));
	}
}
