/*
 * Delivers one message into the "TodayRecommend" conversation, fetches the recommendation list for
 * site 1 from the server, and opens TodayRecommandActivity as the msg tab would. It checks that
 * the first row shows the titles of the server's first group in order, that the screen marks the
 * conversation read, and that tapping the second entry opens its thread. Sign-in and the tab
 * intent come from PraiseNoticeActivityTest.
 */
package com.sylenex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sylenex.rongyun.TodayRecommendedMessage;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

/** Today's recommendations, opened from the "TodayRecommend" notice conversation. */
@RunWith(RobolectricTestRunner.class)
public class TodayRecommandActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void recommendationsOfTheCityShowAndOpenTheirThread() throws Exception {
		String me = PraiseNoticeActivityTest.signIn(context, "13730000056");
		// The delivered message gives the conversation an unread count, so reading it can be
		// checked below.
		RongIMClient.deliver("TodayRecommend", me,
				new TodayRecommendedMessage("{\"content\":\"今日推荐来了\"}".getBytes(StandardCharsets.UTF_8)));
		JSONArray groups = Backend.post("MemberCenter/getTodayRecommendList", "siteid", "1").getJSONArray("Data");
		// Entries 0 and 1 of the first group's "lists" are the ones expected in the first list
		// row.
		JSONArray newest = groups.getJSONObject(0).getJSONArray("lists");

		final TodayRecommandActivity screen = Robolectric.buildActivity(TodayRecommandActivity.class,
				PraiseNoticeActivityTest.fromMsgTab(context, TodayRecommandActivity.class, "TodayRecommend")).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.pull_refresh_listview);
		// Waits until the loading bar is gone and the list has laid out at least one child.
		Backend.await(() -> screen.findViewById(R.id.loading_bar).getVisibility() == View.GONE && list.getChildCount() > 0);
		assertEquals(0, MyApplication.mRongIMClient.getUnreadCount(Conversation.ConversationType.PRIVATE, "TodayRecommend"));
		// Skips the header views, so this is the first row of data.
		View row = list.getChildAt(list.getHeaderViewsCount());
		assertEquals(newest.getJSONObject(0).getString("title"), ((TextView) row.findViewById(R.id.textview_top)).getText().toString());
		assertEquals(newest.getJSONObject(1).getString("title"), ((TextView) row.findViewById(R.id.textview1)).getText().toString());

		row.findViewById(R.id.rl1).performClick();
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		// Tapping rl1 opens the thread whose linkid belongs to entry 1, the one shown in
		// textview1.
		assertEquals(newest.getJSONObject(1).getString("linkid"), detail.getStringExtra("tid"));
	}
}
