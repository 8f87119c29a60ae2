/*
 * Robolectric tests that drive the chat screen against the backend and the RongIM client. Each
 * test signs in the peer first and the viewer last, so the shared client is left connected as the
 * viewer. The chat is always reached through the peer's profile page and its send button. The
 * assertions read the message list from the ListView adapter. The tests cover text, emoji and
 * picture messages, the empty-message check, live delivery, paged history, sending without a
 * network and a picture that fails to send.
 */
package com.sylenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sylenex.bean.MessageItem;
import com.sylenex.choicepicture.ImgsActivity;
import com.sylenex.widget.pullrefresh.PullToRefreshListView;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A private chat over RongIM, opened from another user's page (MyInfoActivity). */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** Signs in and connects the IM client with the user's token, as MainActivity does on the 2020 reply. */
	private String signIn(String phone) throws Exception {
		String uid = Backend.loginAs(context, phone, 1);
		String token = Backend.post("MemberCenter/getUserLoginInfo", "uid", uid).getJSONObject("Data").getString("rytoken");
		// Overwrites the shared static client, so whichever user signed in last is the one the
		// chat screen sends and receives as.
		MyApplication.mRongIMClient = RongIMClient.connect(token, null);
		return uid;
	}

	/** Opens B's page and taps "私信": answers the chat screen it starts. */
	private ActivityController<ChatActivity> openChatFromUserPage(String otherUid) throws Exception {
		final MyInfoActivity page = Robolectric.buildActivity(MyInfoActivity.class,
				new Intent(context, MyInfoActivity.class).putExtra("uid", otherUid)).setup().get();
		final View send = page.findViewById(R.id.send_msg);
		// The click happens only once the profile page has enabled its button; otherwise the click
		// might start no activity.
		Backend.await(() -> send.isEnabled());
		send.performClick();
		// The intent recorded by the click is used to build the ChatActivity, so the chat gets
		// exactly the extras the profile page put in it.
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(ChatActivity.class, next).setup();
	}

	/**
	 * Keeps only MessageItem entries, so index 0 is the first message whatever else the adapter
	 * holds.
	 */
	private static List<MessageItem> shown(Activity chat) {
		ListAdapter adapter = ((ListView) chat.findViewById(R.id.listview)).getAdapter();
		List<MessageItem> items = new ArrayList<MessageItem>();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof MessageItem) {
				items.add((MessageItem) adapter.getItem(i));
			}
		}
		return items;
	}

	@Test
	public void textEmojiAndPictureStayInTheConversation() throws Exception {
		String b = signIn("13730000012");
		signIn("13730000011");
		ActivityController<ChatActivity> controller = openChatFromUserPage(b);
		final ChatActivity chat = controller.get();
		EditText input = (EditText) chat.findViewById(R.id.msg);

		input.setText("你好");
		chat.findViewById(R.id.btn_send).performClick();
		// Opens the emoji panel, then clicks the first cell of the first GridView under add_tool.
		// The text that cell inserts is kept for the later check.
		chat.findViewById(R.id.add_emoji_bt).performClick();
		GridView emojis = findGrid(chat.findViewById(R.id.add_tool));
		emojis.performItemClick(null, 0, 0);
		String emoji = input.getText().toString();
		chat.findViewById(R.id.btn_send).performClick();

		chat.findViewById(R.id.btn_dia).performClick();
		chat.findViewById(R.id.btn_sendpic).performClick();
		Intent picker = shadowOf(chat).getNextStartedActivity();
		assertEquals(ImgsActivity.class.getName(), picker.getComponent().getClassName());
		// The album screen leaves the chosen paths in MyApplication.pictures and returns.
		File photo = new File(context.getCacheDir(), "chat_photo.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
		}
		// The path has to be in the list before the result arrives, because the chat reads its
		// chosen pictures from there when the result comes in.
		MyApplication.pictures.add(photo.getAbsolutePath());
		shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, null);
		// Three entries are expected: the text, the emoji and the picture.
		Backend.await(() -> shown(chat).size() == 3);
		// Destroying this screen and opening a fresh one shows that the three messages come back
		// from stored history, not from the old adapter.
		controller.pause().stop().destroy();

		List<MessageItem> again = shown(openChatFromUserPage(b).get());
		assertEquals(3, again.size());
		assertEquals("你好", again.get(0).getMessage());
		assertEquals(emoji, again.get(1).getMessage());
		assertEquals(2, again.get(2).getMsgType());
		assertTrue(again.get(2).getDataImg().endsWith("chat_photo.png"));
	}

	/**
	 * Depth-first search that checks the view itself and then each child in order. It returns the
	 * first GridView found, or null when there is none.
	 */
	private static GridView findGrid(View view) {
		if (view instanceof GridView) {
			return (GridView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				GridView grid = findGrid(((ViewGroup) view).getChildAt(i));
				if (grid != null) {
					return grid;
				}
			}
		}
		return null;
	}

	@Test
	public void emptyMessageIsRefused() throws Exception {
		String b = signIn("13730000014");
		signIn("13730000013");
		ChatActivity chat = openChatFromUserPage(b).get();
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals("请填写私信内容", ShadowToast.getTextOfLatestToast());
		// No conversation with the peer exists afterwards, so the refused send never reached the
		// IM client.
		assertEquals(null, MyApplication.mRongIMClient.getConversation(Conversation.ConversationType.PRIVATE, b));
	}

	@Test
	public void aMessageFromTheOtherArrivesInTheOpenChat() throws Exception {
		String b = signIn("13730000016");
		String a = signIn("13730000015");
		final ChatActivity chat = openChatFromUserPage(b).get();
		// Injects a message from the peer to the viewer as if it had been received. The open chat
		// should show it as incoming (isComMeg 1) and leave no unread count.
		RongIMClient.deliver(b, a, TextMessage.obtain("在吗"));
		Backend.await(() -> shown(chat).size() == 1);
		assertEquals("在吗", shown(chat).get(0).getMessage());
		assertEquals(1, shown(chat).get(0).isComMeg());
		assertEquals(0, MyApplication.mRongIMClient.getUnreadCount(Conversation.ConversationType.PRIVATE, b));
	}

	@Test
	public void historyShowsTheLastTwentyAndPullingShowsTheEarlierOnes() throws Exception {
		String b = signIn("13730000018");
		signIn("13730000017");
		// Twenty-five messages are sent before the screen opens. The first page is expected to
		// hold the newest 20 (numbers 6 to 25), and one pull to add the earlier 5, giving 1 to 25
		// in order.
		for (int i = 1; i <= 25; i++) {
			MyApplication.mRongIMClient.sendMessage(Conversation.ConversationType.PRIVATE, b, TextMessage.obtain("第" + i + "条"),
					null, null);
		}
		final ChatActivity chat = openChatFromUserPage(b).get();
		assertEquals(20, shown(chat).size());
		assertEquals("第6条", shown(chat).get(0).getMessage());
		final PullToRefreshListView list = (PullToRefreshListView) chat.findViewById(R.id.listview);
		// Starts the pull as a user's drag would, then waits until the list reports that the
		// refresh has ended.
		list.setRefreshing();
		Backend.await(() -> !list.isRefreshing());
		assertEquals(25, shown(chat).size());
		assertEquals("第1条", shown(chat).get(0).getMessage());
		assertEquals("第25条", shown(chat).get(24).getMessage());
	}

	@Test
	public void withoutNetworkSendingWarnsAndTheButtonCanBeTappedAgain() throws Exception {
		String b = signIn("13730000020");
		signIn("13730000019");
		ChatActivity chat = openChatFromUserPage(b).get();
		// With no active network the screen's connectivity check fails. The button must still be
		// enabled afterwards so the user can tap again.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		((EditText) chat.findViewById(R.id.msg)).setText("你好");
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals("请先连接网络。。。", ShadowToast.getTextOfLatestToast());
		assertTrue(chat.findViewById(R.id.btn_send).isEnabled());
	}

	@Test
	public void aPictureThatCannotBeSentIsTakenOffTheList() throws Exception {
		String b = signIn("13730000034");
		signIn("13730000035");
		ChatActivity chat = openChatFromUserPage(b).get();
		RongIMClient.init(context); // the IM connection is lost
		File photo = new File(context.getCacheDir(), "chat_unsent.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
		}
		chat.findViewById(R.id.btn_dia).performClick();
		chat.findViewById(R.id.btn_sendpic).performClick();
		MyApplication.pictures.add(photo.getAbsolutePath());
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK, null);
		// Idling the main looper handles the picker result, which queues the send on the chat's
		// own handler.
		shadowOf(Looper.getMainLooper()).idle();
		// The pictures are sent on the chat's own thread: wait until it has done so.
		Field worker = ChatActivity.class.getDeclaredField("mWorkHandler");
		worker.setAccessible(true);
		// A handler runs posted tasks in order, so the latch counts down only after the send
		// queued before it has run.
		CountDownLatch sent = new CountDownLatch(1);
		((Handler) worker.get(chat)).post(sent::countDown);
		assertTrue(sent.await(10, TimeUnit.SECONDS));
		// A second idle lets any main-thread updates queued by the failed send run before the list
		// is counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shown(chat).size());
	}
}
