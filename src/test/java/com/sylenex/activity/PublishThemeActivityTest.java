/*
 * Covers PublishThemeActivity opened from an activity's thread list and from a topic's thread
 * list. It reuses write and pickPicture from PublishTopicActivityTest and openFromThread from
 * ActivitiesListActivityTest. In both cases a successful publish finishes the screen with result 3
 * and a TopicDetail. The test feeds that back to the caller with receiveResult and checks that the
 * new thread tops the caller's list.
 */
package com.sylenex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylenex.Backend;
import com.sylenex.R;
import com.sylenex.bean.entity.TopicDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Publishing into an activity (the new thread comes back to the list) or into a topic (the list reloads). */
@RunWith(RobolectricTestRunner.class)
public class PublishThemeActivityTest {

	@Test
	public void activityPostComesBackToTheActivityList() throws Exception {
		final ActivitiesListActivity list = ActivitiesListActivityTest.openFromThread("13720000071", "t5 活动原帖");
		list.findViewById(R.id.activity_info_join_layout).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		// The activity's atpid travels to the publish screen on the intent. It is checked again
		// below in the thread the server stored.
		assertEquals("1", intent.getStringExtra("atpid"));
		final PublishThemeActivity screen = Robolectric.buildActivity(PublishThemeActivity.class, intent).setup().get();
		assertEquals("#最美街拍#", ((TextView) screen.findViewById(R.id.title_text)).getText().toString());

		// Empty content is refused by toast before any request, so the same screen stays open for
		// the real post.
		PublishTopicActivityTest.write(screen, R.id.theme_content_edit, "");
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		PublishTopicActivityTest.pickPicture(screen, (AdapterView<?>) screen.findViewById(R.id.theme_pic_grid));
		PublishTopicActivityTest.write(screen, R.id.theme_content_edit, "t5 我的街拍作品");
		// Finishing is the sign the post succeeded, after which the result code and intent can be
		// read.
		Backend.await(screen::isFinishing);
		assertEquals(3, shadowOf(screen).getResultCode());
		TopicDetail posted = (TopicDetail) shadowOf(screen).getResultIntent().getSerializableExtra("topicDetail");
		assertEquals("t5 我的街拍作品", posted.getContent());
		assertEquals("1", Backend.post("Group/getThreadContentPostList", "tid", posted.getId()).getJSONObject("Data")
				.getJSONObject("ThreadContent").getString("atpid"));

		shadowOf(list).receiveResult(intent, 3, shadowOf(screen).getResultIntent());
		// Checked at once without waiting: the activity list places the returned thread first
		// itself. The topic list below is awaited because it reloads from the server.
		assertTrue(Rows.text(list.listView).split("\n")[0].contains("t5 我的街拍作品"));
	}

	@Test
	public void topicPostReloadsTheTopic() throws Exception {
		Backend.loginAs(RuntimeEnvironment.getApplication(), "13720000072", 1);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), TopicListActivity.class).putExtra("tpid", "2");
		final TopicListActivity topic = Robolectric.buildActivity(TopicListActivity.class, open).setup().get();
		final ListView threads = (ListView) topic.findViewById(R.id.listview);
		// Threads must have loaded before publishing, so that the reload after the result is what
		// puts the new thread first.
		Backend.await(() -> Rows.of(threads).size() > 0);
		topic.findViewById(R.id.publish_view).performClick();
		Intent intent = shadowOf(topic).getNextStartedActivity();
		final PublishThemeActivity screen = Robolectric.buildActivity(PublishThemeActivity.class, intent).setup().get();
		assertEquals("#周末去哪儿#", ((TextView) screen.findViewById(R.id.title_text)).getText().toString());
		PublishTopicActivityTest.write(screen, R.id.theme_content_edit, "t5 周末去看海");
		Backend.await(screen::isFinishing);
		assertEquals(3, shadowOf(screen).getResultCode());

		shadowOf(topic).receiveResult(intent, 3, shadowOf(screen).getResultIntent());
		Backend.await(() -> Rows.text(threads).split("\n")[0].contains("t5 周末去看海"));
	}
}
