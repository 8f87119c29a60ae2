/*
 * Exercises PrivateChatActivity with real EMChatManager logins and the app backend. signIn logs a
 * user into the app and into chat with credentials the backend returns. Each call switches both
 * sessions, so tests sign in the partner first and the sender last, leaving the sender as the
 * current user. open waits for the message adapter, rows counts messages without header and footer
 * views, and reports counts the server's logged message reports for a sender. openWithLimit starts
 * the chat from chat limits placed on MyApplication, driving the level and daily-partner rules
 * directly.
 */
package com.sylenex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.sylenex.Backend;
import com.sylenex.MyApplication;
import com.sylenex.R;
import com.sylenex.model.response.ChatLimitResponse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

/** The Easemob private chat (2010, 5001, 6001), and its chat-limit rule. */
@RunWith(RobolectricTestRunner.class)
public class PrivateChatActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** Signs in and logs in to Easemob with the 2020 account, as MainActivity does. */
	private String signIn(String phone) throws Exception {
		String uid = Backend.loginAs(context, phone, 1);
		JSONObject im = Backend.post("MemberCenter/getUserLoginInfo", "uid", uid).getJSONObject("Data");
		// The callbacks do nothing: signIn neither waits for nor checks the chat login, so its
		// outcome shows only in the chat assertions that follow.
		EMChatManager.getInstance().login(im.getString("username"), im.getString("password"), new EMCallBack() {
			public void onSuccess() {
			}

			public void onProgress(int progress, String status) {
			}

			public void onError(int code, String error) {
			}
		});
		return uid;
	}

	private PrivateChatActivity open(Intent intent) throws Exception {
		final PrivateChatActivity chat = Robolectric.buildActivity(PrivateChatActivity.class, intent).setup().get();
		// Until the adapter is set, rows would fail on a null adapter, so every test starts from
		// here.
		Backend.await(() -> chat.listView.getAdapter() != null);
		return chat;
	}

	private static int rows(PrivateChatActivity chat) {
		// The adapter count includes header and footer views, so both are subtracted. For example,
		// 3 messages with one header and one footer give 5 - 1 - 1 = 3.
		return chat.listView.getAdapter().getCount() - chat.listView.getHeaderViewsCount()
				- chat.listView.getFooterViewsCount();
	}

	private static GridView findGrid(View view) {
		// Depth-first search that returns the first GridView under the view, which reaches a grid
		// nested inside the emoji panel's containers.
		if (view instanceof GridView) {
			return (GridView) view;
		}
		// A view that is not a ViewGroup fails the loop test at once and falls through to null.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			GridView grid = findGrid(((ViewGroup) view).getChildAt(i));
			if (grid != null) {
				return grid;
			}
		}
		return null;
	}

	/** How many sent messages of this user the backend stand-in has taken (6001). */
	private static int reports(String uid) throws Exception {
		int n = 0;
		// Reads the whole log on each call, so the count is cumulative over the run. Callers
		// compare against a count taken before they send.
		for (String line : Files.readAllLines(Paths.get("stubs/server/out/server.log"), StandardCharsets.UTF_8)) {
			// The comma after the uid keeps uid 12 from also matching lines for uid 120.
			if (line.contains("setChatMsgReport -> 100") && line.contains("fromUserId=" + uid + ",")) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void chatFromAUserPageSendsTextEmojiAndPicture() throws Exception {
		final String b = signIn("13730000022");
		final String a = signIn("13730000021");
		final int reported = reports(a);
		final UserDetailActivity page = Robolectric.buildActivity(UserDetailActivity.class,
				new Intent(context, UserDetailActivity.class).putExtra("uid", b)).setup().get();
		// The tap is repeated inside the wait until a started activity is recorded, so a tap made
		// before the page is ready is retried. peek leaves the intent in place for
		// getNextStartedActivity below.
		Backend.await(() -> {
			page.findViewById(R.id.chat_layout).performClick();
			return shadowOf(page).peekNextStartedActivity() != null;
		});
		final PrivateChatActivity chat = open(shadowOf(page).getNextStartedActivity());
		assertEquals("用户0022", ((TextView) chat.findViewById(R.id.title_text)).getText().toString());

		EditText input = (EditText) chat.findViewById(R.id.language_msg_toedit);
		input.setText("你好");
		chat.findViewById(R.id.language_send_btn).performClick();
		chat.findViewById(R.id.emoji_checkbox).performClick();
		// Picks the first emoji cell by position, and the next send click sends it as the second
		// message.
		findGrid(chat.findViewById(R.id.emojicons)).performItemClick(null, 0, 0);
		chat.findViewById(R.id.language_send_btn).performClick();
		chat.findViewById(R.id.language_keyboard_btn).performClick();
		chat.findViewById(R.id.chat_add).performClick();
		Intent album = shadowOf(chat).getNextStartedActivity();
		assertEquals(PhoneAlbumActivity.class.getName(), album.getComponent().getClassName());
		File photo = new File(context.getCacheDir(), "private_photo.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
		}
		ArrayList<String> picked = new ArrayList<String>();
		picked.add(photo.getAbsolutePath());
		// Request code 2 with the "hasSelects" list is how the album hands back picked paths, the
		// same answer PublishTopicActivityTest.pickPicture gives.
		shadowOf(chat).receiveResult(album, 2, new Intent().putStringArrayListExtra("hasSelects", picked));
		// The three rows are text, emoji and picture. A re-enabled send button and three new
		// reports mean every send completed, not just that it appeared in the list.
		Backend.await(() -> rows(chat) == 3 && chat.sendButton.isEnabled() && reports(a) == reported + 3);
		// Each sent message is reported (6001): B is now among A's partners of the day, A may always be answered by B.
		Backend.await(() -> Backend.post("MemberCenter/getChatLimit", "uid", a).getJSONObject("Data")
				.getJSONArray("chart_uids").toString().contains("\"" + b + "\""));
		assertTrue(Backend.post("MemberCenter/getChatLimit", "uid", b).getJSONObject("Data")
				.getJSONArray("object_uids").toString().contains("\"" + a + "\""));

		// B finds the three messages, unread, when B logs in.
		signIn("13730000022");
		// After signIn makes b current, the conversation is looked up by the sender's uid a, and
		// all three messages count as unread.
		assertEquals(3, EMChatManager.getInstance().getConversation(a).getUnreadMsgCount());
		assertEquals("你好", ((TextMessageBody) EMChatManager.getInstance().getConversation(a).getMessage(0).getBody()).getMessage());
	}

	@Test
	public void aMessageFromTheOtherArrivesInTheOpenChat() throws Exception {
		String b = signIn("13730000024");
		signIn("13730000023");
		PrivateChatActivity chat = open(new Intent(context, PrivateChatActivity.class)
				.putExtra("personId", b).putExtra("personName", "用户0024"));
		// Builds an incoming text message from b and delivers it locally, so the open chat should
		// show it as its only row.
		EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody("在吗"));
		message.setFrom(b);
		EMChatManager.getInstance().deliver(message);
		Backend.await(() -> rows(chat) == 1);
	}

	@Test
	public void withoutANameTheProfileIsFetchedFirst() throws Exception {
		String b = signIn("13730000026");
		signIn("13730000025");
		// No personName extra is given, so the title can only come from the profile the screen
		// fetches for personId.
		PrivateChatActivity chat = open(new Intent(context, PrivateChatActivity.class).putExtra("personId", b));
		assertEquals("用户0026", ((TextView) chat.findViewById(R.id.title_text)).getText().toString());
	}

	@Test
	public void emptyTextIsRefused() throws Exception {
		String b = signIn("13730000028");
		signIn("13730000027");
		PrivateChatActivity chat = open(new Intent(context, PrivateChatActivity.class)
				.putExtra("personId", b).putExtra("personName", "用户0028"));
		chat.findViewById(R.id.language_send_btn).performClick();
		assertEquals("请填写私信内容", ShadowToast.getTextOfLatestToast());
		// Zero rows: the refused empty text never reaches the message list.
		assertEquals(0, rows(chat));
	}

	/**
	 * Opens the chat with the limits MainActivity got from 5001 (groupid: my level, level_chart: the level needed,
	 * chart_uids: today's partners, chart_limit: new partners a day, object_uids: those who wrote to me).
	 */
	private PrivateChatActivity openWithLimit(String json, String target) throws Exception {
		// The application context is cast to MyApplication, which holds the limits the chat screen
		// reads.
		final MyApplication app = (MyApplication) context;
		final ChatLimitResponse limit = JSON.parseObject(json, ChatLimitResponse.class);
		app.setResLimitChat(limit);
		PrivateChatActivity chat = open(new Intent(context, PrivateChatActivity.class)
				.putExtra("personId", target).putExtra("personName", "对方"));
		// It asks once more for the limits with this partner (5001 with target_uid).
		Backend.await(() -> app.getResLimitChat() != limit);
		return chat;
	}

	@Test
	public void unreadablePictureIsRefusedAndSendingGoesOn() throws Exception {
		String b = signIn("13730000030");
		signIn("13730000029");
		PrivateChatActivity chat = open(new Intent(context, PrivateChatActivity.class)
				.putExtra("personId", b).putExtra("personName", "用户0030"));
		chat.findViewById(R.id.chat_add).performClick();
		ArrayList<String> picked = new ArrayList<String>();
		// The path is never created, so reading the picture fails. The refusal toast is then
		// checked at once and sending stays enabled.
		picked.add(new File(context.getCacheDir(), "no_such_photo.png").getAbsolutePath());
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), 2,
				new Intent().putStringArrayListExtra("hasSelects", picked));
		assertEquals("图片无法识别！", ShadowToast.getTextOfLatestToast());
		assertTrue(chat.sendButton.isEnabled());
	}

	@Test
	public void chatLimitRule() throws Exception {
		String b = signIn("13730000030");
		signIn("13730000029");
		// groupid 1 is not above level_chart 1, so with an empty chart_uids the chat is refused
		// and send is disabled. With b filled into the %s slot, b counts as a partner of the day
		// and is allowed.
		String low = "{\"groupid\":\"1\",\"level_chart\":\"1\",\"chart_limit\":\"20\",\"chart_uids\":[%s],\"object_uids\":[]}";

		PrivateChatActivity chat = openWithLimit(String.format(low, ""), b);
		assertEquals("您暂时不能聊天，升级到V2以后就可以聊天了，加油升级吧!", ShadowToast.getTextOfLatestToast());
		assertFalse(chat.sendButton.isEnabled());
		// Below the level, a partner already chatted with today may still be written to.
		assertTrue(openWithLimit(String.format(low, "\"" + b + "\""), b).sendButton.isEnabled());

		// groupid 2 passes the level, but chart_uids already holds 2 partners, equal to
		// chart_limit 2, so the new partner b is refused. b placed in object_uids, as someone who
		// wrote first, is still allowed.
		String full = "{\"groupid\":\"2\",\"level_chart\":\"1\",\"chart_limit\":\"2\",\"chart_uids\":[\"1\",\"2\"],\"object_uids\":[%s]}";
		ShadowToast.reset();
		chat = openWithLimit(String.format(full, ""), b);
		assertEquals("不好意思，为了减少聊天骚扰，您今天聊天的对象人数已经达到上限值了", ShadowToast.getTextOfLatestToast());
		assertFalse(chat.sendButton.isEnabled());
		// With today's partners used up, someone who wrote to me may still be answered.
		ShadowToast.reset();
		assertTrue(openWithLimit(String.format(full, "\"" + b + "\""), b).sendButton.isEnabled());
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}
}
