/*
 * Checks the topic tab of MainActivity. A thread posted as a topic for site 1 must be the tab's
 * first row, a pull-down must not list its rows twice, and the thread row and the four entry views
 * must each start their own screen. started takes the intents the main screen has started off the
 * queue until it finds one of the wanted class, so intents from earlier clicks and the tabs do not
 * get in the way.
 */
package com.sylenex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TabHost;

import com.sylenex.Backend;
import com.sylenex.R;
import com.sylenex.activity.AllTopicNameActivity;
import com.sylenex.activity.DayTopPersonActivity;
import com.sylenex.activity.MainActivity;
import com.sylenex.activity.MakeFriendActivity;
import com.sylenex.activity.NewTopicListActivity;
import com.sylenex.activity.Rows;
import com.sylenex.activity.ThemeDetailActivity;
import com.sylenex.widget.pullrefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main screen's topic tab: the topic threads (4001), their entries, a thread opens. */
@RunWith(RobolectricTestRunner.class)
public class TopicFragmentTest {

	/** The next screen the main screen started of the given kind (the tabs start none by themselves). */
	private static Intent started(MainActivity main, Class<?> type) {
		Intent next;
		// Intents of other classes, or with no component, are taken off and dropped. When the
		// queue runs out, the AssertionError names the class that was never started.
		while ((next = shadowOf(main).getNextStartedActivity()) != null) {
			if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
				return next;
			}
		}
		throw new AssertionError("not started: " + type.getName());
	}

	private static TopicFragment tab(MainActivity main) {
		// Found by the same tag, "topic", that switches the tab; it is null until the tab has been
		// shown.
		return (TopicFragment) main.getSupportFragmentManager().findFragmentByTag("topic");
	}

	@Test
	public void topicTabListsTopicThreadsAndOpensItsEntries() throws Exception {
		String uid = Backend.loginAs(RuntimeEnvironment.getApplication(), "13720000081", 1);
		// Posted with tpid 1 and tab "topic" for site 1; its tid is kept to check the intent of
		// its row.
		String tid = Backend.post("Group/setThreadInsert", "uid", uid, "tpid", "1", "tab", "topic", "siteid", "1",
				"content", "t5 今天的早餐").getJSONObject("Data").getString("tid");
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((TabHost) main.findViewById(R.id.tab_host)).setCurrentTabByTag("topic");
		// The fragment, its view and the row text all arrive later, so each is checked before the
		// next is used.
		Backend.await(() -> tab(main) != null && tab(main).getView() != null
				&& Rows.text((ListView) tab(main).getView().findViewById(R.id.topic_fragment_list)).contains("t5 今天的早餐"));
		TopicFragment tab = tab(main);
		final ListView list = (ListView) tab.getView().findViewById(R.id.topic_fragment_list);
		assertTrue(Rows.text(list).split("\n")[0].contains("t5 今天的早餐"));

		// pull-down shows the newest threads again, not twice
		final int shown = Rows.of(list).size();
		((PullToRefreshListView) list).setRefreshing();
		Backend.await(() -> !((PullToRefreshListView) list).isRefreshing());
		// The same row count as before the pull-down shows that the reload replaced the rows
		// instead of adding them again.
		assertEquals(shown, Rows.of(list).size());

		Rows.click(list, "t5 今天的早餐");
		assertEquals(tid, started(main, ThemeDetailActivity.class).getStringExtra("tid"));
		list.findViewById(R.id.topic_entry_all).performClick();
		started(main, AllTopicNameActivity.class);
		list.findViewById(R.id.topic_entry_new).performClick();
		started(main, NewTopicListActivity.class);
		list.findViewById(R.id.topic_entry_top).performClick();
		started(main, DayTopPersonActivity.class);
		list.findViewById(R.id.topic_entry_friend).performClick();
		started(main, MakeFriendActivity.class);
		// the main screen's own requests (version, chat limits, the first tab) come back before the test ends
		Thread.sleep(1000);
		Backend.await(() -> true);
	}
}
