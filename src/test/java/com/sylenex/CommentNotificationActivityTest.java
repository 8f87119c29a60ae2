/*
 * Tests of the comment-notice list, which reads messages from the "CommentsNotify" conversation.
 * Each test delivers CommentsNotifyMessage objects into that conversation for the signed-in user,
 * opens CommentNotificationActivity the way the message tab does, and idles the main looper so the
 * list fills. Tapping a row is checked through the intent it starts, and so is where that intent
 * leads. Long-press and confirm deletes a notice, and the list that is left is then checked.
 */
package com.sylenex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.sylenex.rongyun.CommentsNotifyMessage;

import io.rong.imlib.RongIMClient;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.List;

/** Comment notices, delivered into the "CommentsNotify" conversation; where each opens; deleting one. */
@RunWith(RobolectricTestRunner.class)
public class CommentNotificationActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * The JSON is written with single quotes so the literals stay readable. They are turned into
	 * double quotes before UTF-8 encoding, so a value holding an apostrophe would turn into a
	 * quote as well.
	 */
	private static void comment(String me, String json) {
		RongIMClient.deliver("CommentsNotify", me,
				new CommentsNotifyMessage(json.replace('\'', '"').getBytes(StandardCharsets.UTF_8)));
	}

	private Intent open(CommentNotificationActivity screen, ListView list, int position) {
		// The position is passed as the id as well. Each call takes one started intent, so calls
		// must match taps one to one.
		list.performItemClick(list.getChildAt(position), position, position);
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void commentsOpenTheirFloorAndTheChosenOneIsDeleted() throws Exception {
		String me = PraiseNoticeActivityTest.signIn(context, "13730000052");
		comment(me, "{'nickname':'小红','tid':'7','pid':'70','content':'第一'}");
		comment(me, "{'nickname':'小明','tid':'8','pid':'81','pmid':'80','content':'楼中楼'}");
		comment(me, "{'nickname':'小刚','tid':'9','pid':'90','content':'网页帖','web':'1'}");
		CommentNotificationActivity screen = Robolectric.buildActivity(CommentNotificationActivity.class,
				PraiseNoticeActivityTest.fromMsgTab(context, CommentNotificationActivity.class, "CommentsNotify"))
				.setup().get();
		ListView list = (ListView) screen.findViewById(R.id.listview);
		// Loading the conversation finishes through tasks posted to the main looper, so the rows
		// only exist after idling.
		shadowOf(Looper.getMainLooper()).idle();
		// Newest first: the notice delivered last (网页帖) is row 0. Each row's text is the notice
		// content after the "回复了我：" prefix.
		assertEquals(List.of("回复了我：网页帖", "回复了我：楼中楼", "回复了我：第一"),
				PraiseNoticeActivityTest.texts(list, R.id.comment_item_content));

		// Row 0 carries web '1', so it opens the web detail screen with its pid, 90.
		Intent web = open(screen, list, 0);
		assertEquals(DetailWebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("90", web.getStringExtra("pid"));
		// A reply inside a floor opens that floor.
		Intent floor = open(screen, list, 1);
		assertEquals(DetailActivity.class.getName(), floor.getComponent().getClassName());
		assertEquals("8", floor.getStringExtra("tid"));
		assertEquals("80", floor.getStringExtra("pid"));
		// Row 2 has no pmid, so its own pid, 70, is passed.
		assertEquals("70", open(screen, list, 2).getStringExtra("pid"));

		// The long-click listener is called directly; tv_sure in the dialog it opens confirms the
		// deletion.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
		// The deletion's callbacks reach the list only after the looper is idled again.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("回复了我：楼中楼", "回复了我：第一"),
				PraiseNoticeActivityTest.texts(list, R.id.comment_item_content));
	}

	@Test
	public void deletingDeletesTheShownCommentWhenTheConversationHoldsOtherMessages() throws Exception {
		String me = PraiseNoticeActivityTest.signIn(context, "13730000058");
		comment(me, "{'nickname':'小红','tid':'7','pid':'70','content':'第一'}");
		comment(me, "{'nickname':'小明','tid':'8','pid':'80','content':'第二'}");
		// A plain text message in the same conversation is not listed. Row positions therefore
		// differ from message positions, and deleting row 0 must remove the shown "第二" rather than
		// whichever message has that index.
		RongIMClient.deliver("CommentsNotify", me, TextMessage.obtain("不是评论"));
		CommentNotificationActivity screen = Robolectric.buildActivity(CommentNotificationActivity.class,
				PraiseNoticeActivityTest.fromMsgTab(context, CommentNotificationActivity.class, "CommentsNotify"))
				.setup().get();
		ListView list = (ListView) screen.findViewById(R.id.listview);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("回复了我：第二", "回复了我：第一"), PraiseNoticeActivityTest.texts(list, R.id.comment_item_content));

		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("回复了我：第一"), PraiseNoticeActivityTest.texts(list, R.id.comment_item_content));
	}
}
