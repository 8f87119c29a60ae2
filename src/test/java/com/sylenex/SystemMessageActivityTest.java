/*
 * Delivers two system messages into the "SystemMessages" conversation and opens
 * SystemMessageActivity as the msg tab would. It checks that the newest message is listed first
 * and that opening the screen marks the conversation read. It reuses the sign-in, intent and
 * row-text helpers of PraiseNoticeActivityTest, so the IM client is connected before anything is
 * delivered.
 */
package com.sylenex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.ListView;

import com.sylenex.rongyun.SystemMessage;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.List;

/** System messages, delivered into the "SystemMessages" conversation. */
@RunWith(RobolectricTestRunner.class)
public class SystemMessageActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void systemMessagesShowNewestFirstAndCountAsRead() throws Exception {
		String me = PraiseNoticeActivityTest.signIn(context, "13730000053");
		for (String text : new String[] {"欢迎来到同城生活", "本周六社区活动，欢迎参加"}) {
			// Each message JSON carries its text and the tab value "NoProcessing", built by
			// concatenation with no escaping.
			String json = "{\"content\":\"" + text + "\",\"tab\":\"NoProcessing\"}";
			RongIMClient.deliver("SystemMessages", me, new SystemMessage(json.getBytes(StandardCharsets.UTF_8)));
		}
		// Both deliveries count as unread before the screen opens, so the later drop to 0 is the
		// screen's doing.
		assertEquals(2, MyApplication.mRongIMClient.getUnreadCount(Conversation.ConversationType.PRIVATE, "SystemMessages"));
		SystemMessageActivity screen = Robolectric.buildActivity(SystemMessageActivity.class,
				PraiseNoticeActivityTest.fromMsgTab(context, SystemMessageActivity.class, "SystemMessages")).setup().get();
		// Runs the screen's posted work so the list holds both messages before its rows are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("本周六社区活动，欢迎参加", "欢迎来到同城生活"),
				PraiseNoticeActivityTest.texts((ListView) screen.findViewById(R.id.listview), R.id.sysmes_item_content));
		assertEquals(0, MyApplication.mRongIMClient.getUnreadCount(Conversation.ConversationType.PRIVATE, "SystemMessages"));
	}
}
