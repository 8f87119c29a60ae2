/*
 * Reaches the activity-topic list the way a user does. openFromThread posts a thread into activity
 * 1, opens it in the theme detail screen, taps the joined-activity row, and builds
 * ActivitiesListActivity from the intent that tap started. It waits until the list has rows, and
 * it is package-visible so other tests can reuse it. The test then checks the header, switches
 * between the newest and praised tabs, and opens a thread. Rows helpers read and click list rows
 * by their text.
 */
package com.sylenex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sylenex.Backend;
import com.sylenex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An activity topic's threads, reached from a thread that takes part in it; its tabs; a thread opens. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesListActivityTest {

	/** The activity of a thread posted into activity 1, opened from that thread's "已参与活动" row. */
	static ActivitiesListActivity openFromThread(String phone, String content) throws Exception {
		// Callers pass their own phone, so each test's thread belongs to a separate user.
		String uid = Backend.loginAs(RuntimeEnvironment.getApplication(), phone, 1);
		String tid = Backend.post("Group/setThreadInsert", "uid", uid, "atpid", "1", "tab", "activity", "siteid", "1",
				"content", content, "images", "[\"seed/bg.png\"]").getJSONObject("Data").getString("tid");
		ThemeDetailActivity theme = ThemeDetailActivityTest.open(tid);
		View joined = theme.findViewById(R.id.lay_activity);
		assertEquals(View.VISIBLE, joined.getVisibility());
		assertEquals("已参与活动：#最美街拍#", ((TextView) theme.findViewById(R.id.tv_activity_topic)).getText().toString());
		joined.performClick();
		// The tap's intent carries atpid as a string and is reused unchanged to build the list
		// screen.
		Intent intent = shadowOf(theme).getNextStartedActivity();
		assertEquals("1", intent.getStringExtra("atpid"));
		final ActivitiesListActivity screen = Robolectric.buildActivity(ActivitiesListActivity.class, intent).setup().get();
		// The list fills only after the server answers, so callers receive a screen that already
		// has rows.
		Backend.await(() -> Rows.of(screen.listView).size() > 0);
		return screen;
	}

	@Test
	public void listsTheActivityAndItsThreadsByTab() throws Exception {
		final ActivitiesListActivity screen = openFromThread("13720000061", "t5 街拍一张");
		assertEquals("最美街拍", ((TextView) screen.findViewById(R.id.activity_info_title_tv)).getText().toString());
		assertEquals("立即参与", ((TextView) screen.findViewById(R.id.activity_info_join_text_tv)).getText().toString());
		ListView list = screen.listView;
		// The thread just posted is the first row on the newest tab.
		assertTrue(Rows.text(list).split("\n")[0].contains("t5 街拍一张"));

		// the praised tab asks for its own list
		screen.findViewById(R.id.activities_top).performClick();
		// tabType 2 marks the praised tab; waiting for the tab value and for rows together means
		// that tab's own reply has arrived.
		Backend.await(() -> screen.tabType == 2 && Rows.of(list).size() > 0);
		// back on the newest tab, its list is shown again without a request
		screen.findViewById(R.id.activities_new).performClick();
		assertTrue(Rows.text(list).split("\n")[0].contains("t5 街拍一张"));

		Rows.click(list, "t5 街拍一张");
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(ThemeDetailActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("isFromActivities", false));
		// The opened thread keeps the activity id and a flag saying it came from the activity
		// list.
		assertEquals("1", next.getStringExtra("atpid"));
	}
}
