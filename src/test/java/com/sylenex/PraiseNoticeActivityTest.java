/*
 * Tests the praise-notice screen by delivering notices through RongIMClient into the
 * "SomePraiseNotice" conversation, then opening PraiseNoticeActivity with the intent the msg tab
 * would build. fromMsgTab and signIn are static because the system-message and recommendation
 * tests reuse them, and texts reads a text view out of each shown list row. The order matters:
 * sign in and connect first, deliver next, and only then build the intent, because it copies the
 * conversation's unread count and latest message id at that moment.
 */
package com.sylenex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.sylenex.rongyun.PraiseNoticeMessage;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Praise notices, as the IM service delivers them into the "SomePraiseNotice" conversation. */
@RunWith(RobolectricTestRunner.class)
public class PraiseNoticeActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** The intent the msg tab sends for a notice conversation. */
	static Intent fromMsgTab(Context context, Class<?> screen, String noticeAccount) {
		// Reads the conversation from the client that signIn connected, so signIn must run before
		// this.
		Conversation conversation = MyApplication.mRongIMClient.getConversation(Conversation.ConversationType.PRIVATE,
				noticeAccount);
		// The notice account is passed both as "uid" and as "uname"; the unread count and the
		// latest message id are read now, when the intent is built.
		return new Intent(context, screen).putExtra("uid", noticeAccount).putExtra("uname", noticeAccount)
				.putExtra("unread", conversation.getUnreadMessageCount())
				.putExtra("lastmid", conversation.getLatestMessageId());
	}

	/** Signs in and connects the IM client with the user's token, as MainActivity does on the 2020 reply. */
	static String signIn(Context context, String phone) throws Exception {
		String uid = Backend.loginAs(context, phone, 1);
		// The IM token comes from the user's login info and is used to connect the static client
		// the screens read from.
		String token = Backend.post("MemberCenter/getUserLoginInfo", "uid", uid).getJSONObject("Data").getString("rytoken");
		MyApplication.mRongIMClient = RongIMClient.connect(token, null);
		return uid;
	}

	static List<String> texts(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		// Walks only the rows the ListView has laid out as children, so rows scrolled off screen
		// are not read. Rows without the given id are skipped.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = (TextView) list.getChildAt(i).findViewById(id);
			if (text != null) {
				texts.add(text.getText().toString());
			}
		}
		return texts;
	}

	private static void praise(String me, String who, String tid) {
		// Builds the notice JSON by concatenation, with tuid set to the receiver and nickname set
		// to the praiser. The values are not escaped, so callers pass plain names and ids.
		String json = "{\"uid\":\"1\",\"nickname\":\"" + who + "\",\"tid\":\"" + tid + "\",\"tuid\":\"" + me
				+ "\",\"addtime\":\"1\",\"avatar\":\"\"}";
		RongIMClient.deliver("SomePraiseNotice", me, new PraiseNoticeMessage(json.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void praisesShowNewestFirstOpenTheThreadAndCanBeDeleted() throws Exception {
		String me = signIn(context, "13730000051");
		praise(me, "小红", "1");
		praise(me, "小明", "2");
		PraiseNoticeActivity screen = Robolectric.buildActivity(PraiseNoticeActivity.class,
				fromMsgTab(context, PraiseNoticeActivity.class, "SomePraiseNotice")).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.listview);
		// Runs what the screen posted to the main looper, so the delivered notices are in the list
		// before it is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The notice delivered last is shown first.
		assertEquals(List.of("小明", "小红"), texts(list, R.id.praise_item_name));
		// Reading them marks the conversation read.
		assertEquals(0, MyApplication.mRongIMClient.getUnreadCount(Conversation.ConversationType.PRIVATE, "SomePraiseNotice"));

		// Row 1 is the older notice, the one praising thread "1", so the detail intent must carry
		// tid "1".
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("tid"));

		// Long-pressing the top row deletes that notice.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		Dialog prompt = ShadowDialog.getLatestDialog();
		// Confirming the dialog deletes the long-pressed notice, and idling again lets the list
		// redraw with only the older notice left.
		prompt.findViewById(R.id.tv_sure).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(List.of("小红"), texts(list, R.id.praise_item_name));
	}
}
