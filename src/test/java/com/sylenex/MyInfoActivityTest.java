/*
 * Logs in two users before each test, with me logging in last, and makes me not follow other. It
 * then opens MyInfoActivity for a uid and waits for its list adapter. Tests check the header name,
 * follow icon and toasts against the backend's follow list, the chat and settings intents, the
 * guards on one's own page, and paging through a user's threads by scrolling to the end.
 */
package com.sylenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylenex.util.AppUtils;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

/** Another user's page: threads, follow and unfollow, chat, settings; paging and self-guards. */
@RunWith(RobolectricTestRunner.class)
public class MyInfoActivityTest {

	private Context context;
	private String other;
	private String me;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		other = Backend.loginAs(context, "13740000801", 1);
		me = Backend.loginAs(context, "13740000802", 1);
		// The NoListen tab clears any follow left from an earlier run, so the icon starts as
		// add-attention.
		Backend.post("MemberCenter/setUserListenInsert", "uid", me, "lid", other, "tab", "NoListen");
	}

	/** The user page as a tap on a user opens it, once its first page is shown. */
	private static MyInfoActivity open(String uid) throws Exception {
		MyInfoActivity screen = Robolectric.buildActivity(MyInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyInfoActivity.class).putExtra("uid", uid)).setup().get();
		// The adapter appears once the first page of threads has been shown.
		Backend.await(() -> ((ListView) screen.findViewById(R.id.listview)).getAdapter() != null);
		return screen;
	}

	private static boolean follows(String uid, String lid) throws Exception {
		// Each MyFollow entry carries the followed user's uid.
		JSONArray list = Backend.post("MemberCenter/getMyFollowMyList", "uid", uid, "tab", "MyFollow").getJSONArray("Data");
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getString("uid").equals(lid)) {
				return true;
			}
		}
		return false;
	}

	private static int icon(MyInfoActivity screen) {
		return shadowOf(((ImageView) screen.findViewById(R.id.add_attention)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void showsTheirThreadsAndFollowsChatsAndOpensSettings() throws Exception {
		// The thread is posted as other, then the uid is switched back so that the page is viewed
		// as me.
		AppUtils.setUid(context, other);
		String tid = Backend.post("Group/setThreadInsert", "uid", other, "gid", "1", "content", "来看看").getJSONObject("Data").getString("tid");
		AppUtils.setUid(context, me);
		MyInfoActivity screen = open(other);
		assertEquals("用户0801", ((TextView) screen.findViewById(R.id.poster)).getText().toString());
		ListView list = screen.findViewById(R.id.listview);
		// Position 0 is the thread, since this list has no header row.
		list.performItemClick(null, 0, 0);
		assertEquals(tid, shadowOf(screen).getNextStartedActivity().getStringExtra("tid"));
		assertEquals(R.drawable.myinfo_add_attention, icon(screen));
		screen.findViewById(R.id.add_attention).performClick();
		Backend.await(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.myinfo_attentioned, icon(screen));
		assertTrue(follows(me, other));
		// Opened again, the page knows I follow them; a tap unfollows.
		screen = open(other);
		assertEquals(R.drawable.myinfo_attentioned, icon(screen));
		screen.findViewById(R.id.add_attention).performClick();
		Backend.await(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!follows(me, other));
		screen.findViewById(R.id.send_msg).performClick();
		Intent chat = shadowOf(screen).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(other, chat.getStringExtra("uid"));
		assertEquals("用户0801", chat.getStringExtra("uname"));
		screen.findViewById(R.id.myinfo_top_more).performClick();
		Intent settings = shadowOf(screen).getNextStartedActivity();
		assertEquals(ChatSettingActivity.class.getName(), settings.getComponent().getClassName());
		assertEquals(other, settings.getStringExtra("tuid"));
	}

	@Test
	public void myOwnPageRefusesFollowAndChat() throws Exception {
		MyInfoActivity screen = open(me);
		screen.findViewById(R.id.add_attention).performClick();
		assertEquals("不能关注自己", ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.send_msg).performClick();
		assertEquals("不能给自己发私信", ShadowToast.getTextOfLatestToast());
		// Neither refused tap started any screen.
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPageOnceAndThenStops() throws Exception {
		// A random number from 13740005000 to 13740009999 gives a fresh author whose only threads
		// are the 21 made here.
		String author = Backend.loginAs(context, "1374000" + (5000 + new Random().nextInt(5000)), 1);
		for (int i = 0; i < 21; i++) {
			Backend.post("Group/setThreadInsert", "uid", author, "gid", "1", "content", "第" + i + "帖");
		}
		MyInfoActivity screen = open(author);
		ListView list = screen.findViewById(R.id.listview);
		// One footer row follows the threads, so the first page holds 20.
		assertEquals(20, list.getAdapter().getCount() - 1);
		scrollToEnd(list);
		// The second page brings the one thread left, making 21.
		Backend.await(() -> list.getAdapter().getCount() - 1 == 21);
		scrollToEnd(list);
		// The second scroll finds nothing more; the test waits for the loading footer to hide
		// before scrolling again.
		Backend.await(() -> shadowOf(list).getFooterViews().get(0).findViewById(R.id.loading_ll).getVisibility() == android.view.View.GONE);
		scrollToEnd(list);
		// Gives any load set off by the third scroll time to land before the rows are counted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Set<String> tids = new HashSet<String>();
		// Every row must open a thread, 21 distinct tids in all.
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
			list.performItemClick(null, i, 0);
			tids.add(shadowOf(screen).getNextStartedActivity().getStringExtra("tid"));
		}
		assertEquals(21, tids.size());
	}

	/** The user scrolls to the last row and lets go. */
	private static void scrollToEnd(ListView list) {
		// Selects the last adapter row, which is the footer.
		list.setSelection(list.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Robolectric does not scroll on its own, so the scroll listener that pages the list is
		// called directly with the idle state.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
}
