/*
 * Exercises the main screen's messages tab through RongIMClient and the Easemob chat manager,
 * whose deliver calls inject incoming messages. Each test creates users by signing them in through
 * the backend, so the last sign-in is the one the device holds. It delivers messages and opens the
 * tab with openMsgTab, which waits for the square tab, the IM token and the chat limit before
 * switching tabs. Rows are then found by their shown name, read through text and badge, and
 * clicked through tap, which returns the activity the tap started. The fragments' static root
 * views are cleared before each test, so lookups see only this test's views.
 */
package com.sylenex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.sylenex.Backend;
import com.sylenex.ChatActivity;
import com.sylenex.CommentNotificationActivity;
import com.sylenex.MyApplication;
import com.sylenex.PraiseNoticeActivity;
import com.sylenex.R;
import com.sylenex.SettingActivity;
import com.sylenex.SystemMessageActivity;
import com.sylenex.TodayRecommandActivity;
import com.sylenex.activity.MainActivity;
import com.sylenex.activity.PrivateChatActivity;
import com.sylenex.rongyun.CommentsNotifyMessage;
import com.sylenex.rongyun.PraiseNoticeMessage;
import com.sylenex.rongyun.SystemMessage;
import com.sylenex.rongyun.TodayRecommendedMessage;
import com.sylenex.util.AppUtils;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

/** The msg tab (RongIM conversations, names through getUserInfo, unread counts, deleting); the notice rows; its Easemob rows and the tab badge. */
@RunWith(RobolectricTestRunner.class)
public class MsgFragmentTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Kept so a test can drive the main screen's lifecycle, for example pausing it while another
	 * screen is shown or destroying it before a new sign-in.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void reset() {
		MsgFragment.rootView = null;
		MyAttentionFragment.rootView = null;
	}

	/** Signs the user in on this device and opens the main screen's msg tab once the IM service is connected. */
	private void openMsgTab(String phone) throws Exception {
		// Signing in again makes this phone's user the one the device holds, whatever earlier
		// loginAs calls set.
		Backend.loginAs(context, phone, 1);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		// The square tab loads first, and 2020 (the IM token) and 5001 are asked for; their replies are awaited.
		Backend.await(() -> MyAttentionFragment.rootView.findViewById(R.id.loading_bar).getVisibility() == View.GONE
				&& !AppUtils.GetRongCloudToken(context).isEmpty() && ((MyApplication) context).getResLimitChat() != null);
		((FragmentTabHost) main.findViewById(R.id.tab_host)).setCurrentTabByTag("msg");
		// The tab builds its view on first show, so its root is awaited before its loading bar is
		// read.
		Backend.await(() -> MsgFragment.rootView != null
				&& MsgFragment.rootView.findViewById(R.id.loading_bar).getVisibility() == View.GONE);
	}

	private static ListView list() {
		return (ListView) MsgFragment.rootView.findViewById(R.id.pull_refresh_listview);
	}

	/** The shown row of the conversation with this name, null when there is none. */
	private static View row(String name) {
		// Searches only the children currently laid out, so a row scrolled out of view reads as
		// missing.
		ListView list = list();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (name.equals(text(list.getChildAt(i), R.id.username))) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The unread badge of a row: its number, or "" when hidden. */
	private static String badge(View row) {
		TextView badge = (TextView) row.findViewById(R.id.newmessage_num);
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
	}

	private Intent tap(String name) throws Exception {
		// Waits for the row, then clicks it at its adapter position, which counts any header rows,
		// and answers the next started activity or null.
		Backend.await(() -> row(name) != null);
		View row = row(name);
		int position = list().getPositionForView(row);
		list().performItemClick(row, position, position);
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void conversationShowsNameLastMessageAndUnreadUntilRead() throws Exception {
		// B is signed in first to learn its uid; A is signed in after it, so A's uid is known as
		// the sender.
		String b = Backend.loginAs(context, "13730000042", 1);
		String a = Backend.loginAs(context, "13730000041", 1);
		// Delivered before B's tab is open; the row must still show it with one unread.
		RongIMClient.deliver(a, b, TextMessage.obtain("你好"));
		openMsgTab("13730000042");
		Backend.await(() -> row("用户0041") != null);
		assertEquals("你好", text(row("用户0041"), R.id.lastmessage_tv));
		assertEquals("1", badge(row("用户0041")));

		// Another message arrives while the list is shown.
		RongIMClient.deliver(a, b, TextMessage.obtain("还在吗"));
		// A second message raises the badge to 2 and replaces the last-message text.
		Backend.await(() -> "2".equals(badge(row("用户0041"))));
		assertEquals("还在吗", text(row("用户0041"), R.id.lastmessage_tv));

		Intent chat = tap("用户0041");
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(a, chat.getStringExtra("uid"));
		// The unread count is handed to the chat as an extra.
		assertEquals(2, chat.getIntExtra("unread", 0));
		// Reading the conversation and leaving it clears the badge.
		Robolectric.buildActivity(ChatActivity.class, chat).setup().pause().stop().destroy();
		Backend.await(() -> "".equals(badge(row("用户0041"))));
	}

	@Test
	public void whatAUserSentIsInTheListWhenTheRecipientLogsInAfterHim() throws Exception {
		String b = Backend.loginAs(context, "13730000048", 1);
		openMsgTab("13730000047");
		// The signed-in user here is the 0047 account, sending to B from the chat screen.
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(context, ChatActivity.class)
				.putExtra("uid", b).putExtra("uname", "用户0048")).setup().get();
		((TextView) chat.findViewById(R.id.msg)).setText("晚上好");
		chat.findViewById(R.id.btn_send).performClick();
		// A's own list shows the conversation with B's name, nothing unread.
		Backend.await(() -> row("用户0048") != null);
		assertEquals("", badge(row("用户0048")));
		// A logs out in the settings; the log-in screen clears the task.
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.user_logout).performClick();
		// The main screen is torn down, so the next openMsgTab builds a fresh one for B.
		controller.pause().stop().destroy();

		openMsgTab("13730000048");
		Backend.await(() -> row("用户0047") != null);
		assertEquals("晚上好", text(row("用户0047"), R.id.lastmessage_tv));
		// B sees the message with one unread after signing in.
		assertEquals("1", badge(row("用户0047")));
	}

	@Test
	public void aNewConversationIsAddedOnTopAndCanBeDeleted() throws Exception {
		String b = Backend.loginAs(context, "13730000044", 1);
		String a = Backend.loginAs(context, "13730000043", 1);
		String c = Backend.loginAs(context, "13730000045", 1);
		RongIMClient.deliver(a, b, TextMessage.obtain("早"));
		openMsgTab("13730000044");
		// C's message arrives while the tab is open, and its row goes to the top, so child 0 is
		// C's row.
		RongIMClient.deliver(c, b, TextMessage.obtain("我是新来的"));
		Backend.await(() -> row("用户0045") != null);
		assertEquals("用户0045", text(list().getChildAt(0), R.id.username));
		assertEquals("1", badge(row("用户0045")));

		View row = row("用户0043");
		int position = list().getPositionForView(row);
		// Calls the long-click listener directly, as a long press would, passing the row and its
		// position.
		list().getOnItemLongClickListener().onItemLongClick(list(), row, position, position);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("是否删除该对话？", ((TextView) prompt.findViewById(R.id.tv_title)).getText().toString());
		prompt.findViewById(R.id.tv_sure).performClick();
		Backend.await(() -> row("用户0043") == null);
		// The conversation is gone from the IM client itself, not only from the list.
		assertNull(MyApplication.mRongIMClient.getConversation(Conversation.ConversationType.PRIVATE, a));
	}

	@Test
	public void noticeConversationsOpenTheirScreens() throws Exception {
		String b = Backend.loginAs(context, "13730000046", 1);
		// Each notice comes from a named sender with a JSON payload built by json below.
		RongIMClient.deliver("SomePraiseNotice", b, new PraiseNoticeMessage(json(
				"{'uid':'1','nickname':'小红','tid':'1','tuid':'" + b + "','addtime':'1','avatar':''}")));
		RongIMClient.deliver("CommentsNotify", b, new CommentsNotifyMessage(json(
				"{'uid':'1','nickname':'小明','tid':'1','pid':'5','content':'说得好'}")));
		RongIMClient.deliver("SystemMessages", b, new SystemMessage(json("{'content':'欢迎来到同城生活'}")));
		RongIMClient.deliver("TodayRecommend", b, new TodayRecommendedMessage(json("{'content':'今天的推荐来了'}")));
		openMsgTab("13730000046");
		// The last-delivered notice row is awaited; the others are then read straight away.
		Backend.await(() -> row("今日推荐") != null);
		// Notice rows show text built from the payload, for example the nickname 小红 followed by
		// 赞了我.
		assertEquals("小红赞了我", text(row("点赞通知"), R.id.lastmessage_tv));
		assertEquals("小明回复了我", text(row("评论通知"), R.id.lastmessage_tv));
		assertEquals("欢迎来到同城生活", text(row("系统消息"), R.id.lastmessage_tv));
		assertEquals("今天的推荐来了", text(row("今日推荐"), R.id.lastmessage_tv));

		assertEquals(PraiseNoticeActivity.class.getName(), tap("点赞通知").getComponent().getClassName());
		assertEquals(CommentNotificationActivity.class.getName(), tap("评论通知").getComponent().getClassName());
		assertEquals(SystemMessageActivity.class.getName(), tap("系统消息").getComponent().getClassName());
		assertEquals(TodayRecommandActivity.class.getName(), tap("今日推荐").getComponent().getClassName());
	}

	@Test
	public void easemobMessagesAreCountedOnTheMsgTab() throws Exception {
		openMsgTab("13730000049");
		// The Easemob login completes after the tab opens, so it is awaited before any message is
		// sent.
		Backend.await(() -> EMChat.getInstance().isLoggedIn());
		final TextView count = (TextView) main.findViewById(R.id.unread_msg_number);
		// The tab badge starts invisible, not gone.
		assertEquals(View.INVISIBLE, count.getVisibility());
		// Two received text messages from the same sender raise the tab badge to 2.
		for (int i = 0; i < 2; i++) {
			EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
			message.addBody(new TextMessageBody("你好"));
			message.setFrom("1000");
			EMChatManager.getInstance().deliver(message);
		}
		Backend.await(() -> "2".equals(count.getText().toString()) && count.getVisibility() == View.VISIBLE);
	}

	@Test
	public void anEasemobChatIsARowThatOpensTheNewChatAndIsCountedUntilRead() throws Exception {
		String a = Backend.loginAs(context, "13730000081", 1);
		openMsgTab("13730000082");
		EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody("新版私信"));
		// The sender is A's uid, so the row is named after A.
		message.setFrom(a);
		EMChatManager.getInstance().deliver(message);
		Backend.await(() -> row("用户0081") != null);
		assertEquals("新版私信", text(row("用户0081"), R.id.lastmessage_tv));
		assertEquals("1", badge(row("用户0081")));
		TextView count = (TextView) main.findViewById(R.id.unread_msg_number);
		assertEquals("1", count.getText().toString());

		Intent intent = tap("用户0081");
		assertEquals(PrivateChatActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(a, intent.getStringExtra("personId"));
		// Reading the chat and coming back clears both counts.
		controller.pause().stop();
		PrivateChatActivity chat = Robolectric.buildActivity(PrivateChatActivity.class, intent).setup().get();
		// The chat has loaded its messages once its list has an adapter.
		Backend.await(() -> chat.listView.getAdapter() != null);
		controller.restart().resume();
		Backend.await(() -> "".equals(badge(row("用户0081"))) && count.getVisibility() == View.INVISIBLE);
	}

	@Test
	public void rongImMessagesRaiseTheBadgeAndTheTabsReadMsgLowersIt() throws Exception {
		String b = Backend.loginAs(context, "13730000084", 1);
		String a = Backend.loginAs(context, "13730000083", 1);
		openMsgTab("13730000084");
		TextView count = (TextView) main.findViewById(R.id.unread_msg_number);
		RongIMClient.deliver(a, b, TextMessage.obtain("在吗"));
		// One RongIM message shows 1 on the tab badge.
		Backend.await(() -> "1".equals(count.getText().toString()) && count.getVisibility() == View.VISIBLE);
		// Deleting the conversation sends "read_msg".
		Backend.await(() -> row("用户0083") != null);
		int position = list().getPositionForView(row("用户0083"));
		list().getOnItemLongClickListener().onItemLongClick(list(), row("用户0083"), position, position);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
		// After the delete, the tab badge hides again.
		Backend.await(() -> count.getVisibility() == View.INVISIBLE);
	}

	private static byte[] json(String text) {
		// Lets the payloads above be written with single quotes: each one becomes a double quote
		// before the text is encoded as UTF-8.
		return text.replace('\'', '"').getBytes(StandardCharsets.UTF_8);
	}
}
