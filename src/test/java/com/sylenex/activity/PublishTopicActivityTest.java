/*
 * Covers PublishTopicActivity opened from a circle's thread list, from the topic square
 * (NewTopicListActivity) and with a gid given directly. picture, pickPicture and write are package
 * helpers that PublishThemeActivityTest reuses. pickPicture taps the picture grid's last cell,
 * expects PhoneAlbumActivity and answers with result 2. write fills an edit text and taps the
 * title bar's right text, which is the publish action. A successful publish finishes with result 4
 * and a TopicDetail, which each test hands back to the caller and checks against the server's
 * stored thread.
 */
package com.sylenex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sylenex.Backend;
import com.sylenex.R;
import com.sylenex.bean.entity.TopicDetail;
import com.sylenex.fragment.ThreadListFragment;
import com.sylenex.fragment.ThreadListFragmentAll;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

/**
 * Publishing into a circle (with a picture) and into a topic picked from all topics (AllTopicNameActivity
 * in select mode, result 22); the new thread goes back to the caller (result 4), whose list shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishTopicActivityTest {

	/** A picture on the device, as the album hands it back. */
	static String picture() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "t5_photo.png");
		// Copies a real PNG from the app resources so the upload has a decodable image.
		// REPLACE_EXISTING lets repeated calls reuse the same cache file.
		Files.copy(Paths.get("src/main/res/mipmap/back_icon.png"), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return file.getPath();
	}

	/** The album's answer (result 2 with "hasSelects") to the picture cell's request. */
	static void pickPicture(Activity screen, AdapterView<?> grid) throws Exception {
		// The grid's last cell is the one that opens the album. With no picture picked yet, the
		// grid holds only that cell, at position 0.
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		Intent album = shadowOf(screen).getNextStartedActivity();
		assertEquals(PhoneAlbumActivity.class.getName(), album.getComponent().getClassName());
		ArrayList<String> picked = new ArrayList<String>();
		picked.add(picture());
		shadowOf(screen).receiveResult(album, 2, new Intent().putStringArrayListExtra("hasSelects", picked));
	}

	/**
	 * Casting to BaseActivity2 means the screen must extend it, since the publish action is the
	 * right text of its title bar.
	 */
	static void write(Activity screen, int edit, String text) {
		((EditText) screen.findViewById(edit)).setText(text);
		((BaseActivity2) screen).getRightTv(screen).performClick();
	}

	@Test
	public void circlePostWithAPictureGoesBackToTheCircle() throws Exception {
		String uid = Backend.loginAs(RuntimeEnvironment.getApplication(), "13720000051", 1);
		final CommunityActivity circle = CommunityActivityTest.open("1");
		final ThreadListFragment all = CommunityActivityTest.tab(circle, ThreadListFragmentAll.class);
		Backend.await(() -> CommunityActivityTest.threads(all) > 0);
		CommunityActivityTest.list(all).findViewById(R.id.thread_publish).performClick();
		Intent intent = shadowOf(circle).getNextStartedActivity();
		assertEquals("1", intent.getStringExtra("gid"));

		final PublishTopicActivity screen = Robolectric.buildActivity(PublishTopicActivity.class, intent).setup().get();
		final AdapterView<?> topics = (AdapterView<?>) screen.findViewById(R.id.gv_topic);
		// The topic grid's adapter appears once the circle's topics have loaded, so the post is
		// made only on a fully loaded screen.
		Backend.await(() -> topics.getAdapter() != null);
		pickPicture(screen, (AdapterView<?>) screen.findViewById(R.id.gv_pics));

		write(screen, R.id.edit_article, "t5 圈子里带图的帖子");
		Backend.await(screen::isFinishing);
		assertEquals("发表成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(4, shadowOf(screen).getResultCode());
		TopicDetail posted = (TopicDetail) shadowOf(screen).getResultIntent().getSerializableExtra("topicDetail");
		assertEquals("t5 圈子里带图的帖子", posted.getContent());
		JSONObject theme = Backend.post("Group/getThreadContentPostList", "uid", uid, "tid", posted.getId())
				.getJSONObject("Data").getJSONObject("ThreadContent");
		assertEquals("1", theme.getString("gid"));
		// Exactly one attachment proves the single picked picture was uploaded with the thread.
		assertEquals(1, theme.getJSONArray("Attachment").length());
		// the picture went up (compressed) and is served at its address
		assertTrue(new java.net.URL(theme.getJSONArray("Attachment").getJSONObject(0).getString("url").replace(
				"img.lifeportal.example", "127.0.0.1")).openStream().readAllBytes().length > 0);

		shadowOf(circle).receiveResult(intent, 4, shadowOf(screen).getResultIntent());
		Backend.await(() -> CommunityActivityTest.rows(all).split("\n")[0].contains("t5 圈子里带图的帖子"));
	}

	@Test
	public void topicPostNeedsATopicPickedFromAllTopics() throws Exception {
		String uid = Backend.loginAs(RuntimeEnvironment.getApplication(), "13720000052", 1);
		final NewTopicListActivity square = Robolectric.buildActivity(NewTopicListActivity.class).setup().get();
		// The square's right icon opens the publish screen with no topic chosen, which is why the
		// first attempt is refused.
		square.getRightIv(square).performClick();
		Intent intent = shadowOf(square).getNextStartedActivity();
		final PublishTopicActivity screen = Robolectric.buildActivity(PublishTopicActivity.class, intent).setup().get();

		write(screen, R.id.edit_article, "t5 话题帖");
		assertEquals("请选择一个话题", ShadowToast.getTextOfLatestToast());

		screen.findViewById(R.id.topic_container).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivity();
		// isSelectTopic puts AllTopicNameActivity in pick mode, where tapping a topic's right cell
		// answers with result 22 instead of opening the topic.
		assertTrue(pick.getBooleanExtra("isSelectTopic", false));
		final AllTopicNameActivity topics = Robolectric.buildActivity(AllTopicNameActivity.class, pick).setup().get();
		final ListView list = (ListView) topics.findViewById(R.id.lv_all_topic);
		Backend.await(() -> Rows.text(list).contains("周末去哪儿"));
		Rows.with(list, "周末去哪儿").findViewById(R.id.topic_cell_right).performClick();
		assertTrue(topics.isFinishing());
		assertEquals(22, shadowOf(topics).getResultCode());
		shadowOf(screen).receiveResult(pick, 22, shadowOf(topics).getResultIntent());
		assertEquals("#周末去哪儿#", ((TextView) screen.findViewById(R.id.topic_name)).getText().toString());

		write(screen, R.id.edit_article, "t5");
		// "t5" has only two ASCII characters, short of the four the length rule needs when there
		// are no Chinese characters.
		assertEquals("内容长度至少需2个汉字或4个字符", ShadowToast.getTextOfLatestToast());
		write(screen, R.id.edit_article, "t5 周末去爬山");
		Backend.await(screen::isFinishing);
		assertEquals(4, shadowOf(screen).getResultCode());
		TopicDetail posted = (TopicDetail) shadowOf(screen).getResultIntent().getSerializableExtra("topicDetail");
		assertNotNull(posted.getId());
		assertEquals("2", Backend.post("Group/getThreadContentPostList", "uid", uid, "tid", posted.getId())
				.getJSONObject("Data").getJSONObject("ThreadContent").getString("tpid"));

		// the square reloads and shows it first
		shadowOf(square).receiveResult(intent, 4, shadowOf(screen).getResultIntent());
		final ListView threads = (ListView) square.findViewById(R.id.item_voice_topic_list);
		Backend.await(() -> Rows.text(threads).split("\n")[0].contains("t5 周末去爬山"));
	}

	/** In a circle the topic row is hidden: a topic tapped in the grid is marked there. */
	@Test
	public void topicTappedInTheCircleGridShowsAsChosen() throws Exception {
		Backend.loginAs(RuntimeEnvironment.getApplication(), "13720000053", 1);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublishTopicActivity.class)
				.putExtra("gid", "1").putExtra("title", "美食");
		final PublishTopicActivity screen = Robolectric.buildActivity(PublishTopicActivity.class, intent).setup().get();
		final AdapterView<?> topics = (AdapterView<?>) screen.findViewById(R.id.gv_topic);
		// Waits for laid-out cells, not just an adapter, because the test reads the first child's
		// text color.
		Backend.await(() -> topics.getChildCount() > 0);
		TextView cell = (TextView) topics.getChildAt(0);
		assertEquals("#晒晒早餐#", cell.getText().toString());
		// An unchosen topic cell is gray. After the tap it must switch to the theme color.
		assertEquals(screen.getResources().getColor(R.color.text_color_gray), cell.getCurrentTextColor());
		topics.performItemClick(cell, 0, 0);
		// getChildAt(0) is read afresh on each poll, rather than reusing cell, so a cell the grid
		// redraws is still seen.
		Backend.await(() -> ((TextView) topics.getChildAt(0)).getCurrentTextColor() == screen.getResources().getColor(R.color.theme_color));
	}
}
