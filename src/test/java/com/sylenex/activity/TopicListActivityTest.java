/*
 * Drives the topic screens end to end against the live backend. A user is logged in, unfollows
 * topic 3 and posts a thread into it, so both the topic list and the thread contents are known.
 * The all-topics screen is opened, its row is tapped, and the intent that tap starts is fed into
 * the topic screen. Following is checked through the server's own "my" list rather than the view,
 * and the test ends by unfollowing, so the state it began from is restored.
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
import com.sylenex.widget.pullrefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** All topics (4002), one topic's threads by tab (4003), following it (4004), which the topic list then heads. */
@RunWith(RobolectricTestRunner.class)
public class TopicListActivityTest {

	/**
	 * Asks the server for the user's followed topics and answers the whole reply as text, so a
	 * topic name is checked by a plain substring search.
	 */
	private static String myTopics(String uid) throws Exception {
		return Backend.post("Topic/getTopicList", "uid", uid, "siteid", "1", "tab", "my").toString();
	}

	@Test
	public void topicOpensFromAllTopicsAndIsFollowed() throws Exception {
		String uid = Backend.loginAs(RuntimeEnvironment.getApplication(), "13720000091", 1);
		// Starts from not following, so the single header asserted below holds however an earlier
		// run ended.
		Backend.post("Topic/setTopicFollow", "uid", uid, "tpid", "3", "tab", "NoFollow");
		Backend.post("Group/setThreadInsert", "uid", uid, "tpid", "3", "tab", "topic", "siteid", "1", "content", "t5 胡同里的早晨");
		final AllTopicNameActivity all = Robolectric.buildActivity(AllTopicNameActivity.class).setup().get();
		final ListView names = (ListView) all.findViewById(R.id.lv_all_topic);
		// The list fills from a network reply, so its rows are awaited before the title and header
		// are read.
		Backend.await(() -> Rows.text(names).contains("北京胡同"));
		assertEquals("全部话题(3)", ((TextView) all.findViewById(R.id.title_text)).getText().toString());
		// nothing followed: no followed-topics header above the list
		assertEquals(1, names.getHeaderViewsCount());

		Rows.with(names, "北京胡同").findViewById(R.id.topic_cell_left).performClick();
		Intent intent = shadowOf(all).getNextStartedActivity();
		assertEquals("3", intent.getStringExtra("tpid"));
		// Robolectric records a started activity without launching it, so the captured intent is
		// replayed into a new activity here.
		final TopicListActivity topic = Robolectric.buildActivity(TopicListActivity.class, intent).setup().get();
		final ListView threads = (ListView) topic.findViewById(R.id.listview);
		Backend.await(() -> Rows.text(threads).contains("t5 胡同里的早晨"));
		assertEquals("#北京胡同#", ((TextView) topic.findViewById(R.id.title_view)).getText().toString());

		topic.findViewById(R.id.follow_view).performClick();
		// The follow is confirmed on the server side, by polling the followed list until the topic
		// appears.
		Backend.await(() -> myTopics(uid).contains("北京胡同"));

		// the all tab asks for its own list
		topic.findViewById(R.id.id_all_tab).performClick();
		Backend.await(() -> Rows.text(threads).contains("t5 胡同里的早晨"));

		((PullToRefreshListView) names).setRefreshing();
		// A second header appears only once a followed topic exists; refreshing makes the
		// all-topics screen ask again after the follow.
		Backend.await(() -> names.getHeaderViewsCount() == 2);
		assertTrue(Rows.text((ListView) all.findViewById(R.id.lv_attention)).contains("北京胡同"));

		// Tapping follow again toggles it off, and the wait polls the server until the topic
		// leaves the list.
		topic.findViewById(R.id.follow_view).performClick();
		Backend.await(() -> !myTopics(uid).contains("北京胡同"));
	}
}
