/*
 * Runs MainActivity with a signed-in user and checks its five tabs, the topic tab's timestamp
 * paging and the requests made at start: chat sign-in, chat allowance, user state and version
 * check. Requests are counted by reading the test server's log file. Counts are therefore compared
 * with a count taken before the activity starts, or expected to be exactly one for a fresh uid.
 * Chat messages are injected with EMChatManager.deliver to drive the unread badge. The tab
 * fragments keep root views in statics and Easemob keeps its login, so reset clears both before
 * every test.
 */
package com.sylenex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.sylenex.Backend;
import com.sylenex.MyApplication;
import com.sylenex.R;
import com.sylenex.fragment.DiscoverFragment;
import com.sylenex.fragment.MsgFragment;
import com.sylenex.fragment.MyAttentionFragment;
import com.sylenex.fragment.MyInfoFragment;
import com.sylenex.util.AppUtils;
import com.sylenex.util.SharePreferenceUtil;
import com.sylenex.widget.pullrefresh.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** MainActivity's five tabs with their first pages, the topic tab's paging, its background requests. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** The tabs keep their views in statics, and Easemob its login, across tests. */
	@Before
	public void reset() {
		// Without nulling these, a fragment could reuse a view built for an earlier test's
		// activity.
		MyAttentionFragment.rootView = null;
		MsgFragment.rootView = null;
		DiscoverFragment.rootView = null;
		MyInfoFragment.rootView = null;
		EMChatManager.getInstance().logout();
	}

	/**
	 * Depth-first search that stops at views not shown, so text inside hidden views never counts.
	 * The match is a substring, so "话题帖2" would also match "话题帖20".
	 */
	static boolean shows(View view, String text) {
		if (!view.isShown()) {
			return false;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Opens tab i (Robolectric's TabHost has no clickable indicators) and waits for text to show in it. */
	private static void openTab(MainActivity main, int i, String text) throws Exception {
		((FragmentTabHost) main.findViewById(R.id.tab_host)).setCurrentTab(i);
		View page = main.findViewById(R.id.real_tab_content);
		Backend.await(() -> shows(page, text));
	}

	private static long logLines(String action, String uid) throws Exception {
		// With a uid, a line must contain "uid=<uid>," including the comma, so uid 12 does not
		// match lines for uid 123. A null uid counts the action for every user.
		return Files.readAllLines(Paths.get("stubs/server/out/server.log"), StandardCharsets.UTF_8).stream()
				.filter(l -> l.contains(action) && (uid == null || l.contains("uid=" + uid + ","))).count();
	}

	@Test
	public void fiveTabsShowTheirFirstPages() throws Exception {
		String uid = Backend.loginAs(context, "13700000030", 1);
		// The expected contents of the topic and discovery tabs are read from the server first, so
		// the test does not depend on seed data.
		String topic = Backend.post("Topic/getAllTopicThreadList", "uid", uid, "siteid", "1", "tab", "allthread")
				.getJSONObject("Data").getJSONArray("TopicThreadList").getJSONObject(0).getString("content");
		String tool = Backend.post("MemberCenter/getDiscoveryTools", "siteid", "1").getJSONArray("Data")
				.getJSONObject(0).getJSONArray("Tools").getJSONObject(0).getString("title");
		String nickname = Backend.post("MemberCenter/getUserBaseInfo", "uid", uid).getJSONObject("Data").getString("nickname");

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		openTab(main, 0, "欢迎使用");
		openTab(main, 1, "暂无消息");
		openTab(main, 2, topic);
		openTab(main, 3, tool);
		openTab(main, 4, nickname);
		// The fifth tab's tag is "my", showing that setCurrentTab(4) selected it.
		assertEquals("my", ((FragmentTabHost) main.findViewById(R.id.tab_host)).getCurrentTabTag());
		// With no unread messages the badge is INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.unread_msg_number).getVisibility());
	}

	@Test
	public void topicTabPagesOnFromItsLastThreadAndRefreshStartsOver() throws Exception {
		String uid = Backend.loginAs(context, "13700000031", 3);
		// 21 threads make the first page of 20 full, with at least one older thread left for the
		// next page.
		for (int i = 0; i < 21; i++) {
			Backend.post("Group/setThreadInsert", "uid", uid, "siteid", "3", "tpid", "1", "tab", "topic", "content", "话题帖" + i);
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		openTab(main, 2, "话题帖20");
		ListView list = (ListView) main.findViewById(R.id.topic_fragment_list);
		int firstPage = main.getResTopicBean().getTopicThreadList().size();
		assertEquals(20, firstPage);
		String cursor = main.getTopicAddtime();
		// The paging cursor is the addtime of the twentieth thread, index 19, the last one shown.
		assertEquals(main.getResTopicBean().getTopicThreadList().get(19).getAddtime(), cursor);

		// Scrolling to the end asks for the page after the last thread shown.
		list.setSelection(list.getCount() - 2);
		// Measuring and laying the list out at its own size lets it report which rows are visible,
		// which the scroll listener needs.
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		// Robolectric does not scroll, so the private listener field is read by reflection and
		// called with SCROLL_STATE_IDLE as a real scroll end would.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Backend.await(() -> main.getResTopicBean().getTopicThreadList().size() > firstPage);
		// The same request with the cursor gives the page the screen should have appended, to
		// compare against.
		JSONArray next = Backend.post("Topic/getAllTopicThreadList", "uid", uid, "siteid", "3", "tab", "allthread",
				"timestamp", cursor, "pagesize", "20").getJSONObject("Data").getJSONArray("TopicThreadList");
		assertEquals(firstPage + next.length(), main.getResTopicBean().getTopicThreadList().size());
		// Index 20 is the first appended thread, which must be the first one of that page.
		assertEquals(next.getJSONObject(0).getString("id"), main.getResTopicBean().getTopicThreadList().get(20).getId());

		// A refresh starts again from the newest page.
		((PullToRefreshListView) list).setRefreshing();
		Backend.await(() -> main.getResTopicBean().getTopicThreadList().size() == firstPage);
		// After refresh the cursor again equals the twentieth thread's addtime, the same as
		// before, because no threads were added in between.
		assertEquals(cursor, main.getTopicAddtime());
	}

	@Test
	public void backgroundRequestsSignIntoChatOnceAndKeepTheUserIn() throws Exception {
		// A new phone gives a uid with no earlier log lines, so the exact counts of one below
		// hold.
		String uid = Backend.loginAs(context, PhoneLoginActivityTest.newPhone(), 1);
		JSONObject chat = Backend.post("MemberCenter/getUserLoginInfo", "uid", uid).getJSONObject("Data");
		// Version checks are logged without a uid, so a baseline is taken and only an increase is
		// checked.
		long versionChecks = logLines("getVersionCheck", null);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MyApplication app = (MyApplication) main.getApplication();
		// 2020: the chat logins come from the server and are kept for the next start.
		Backend.await(() -> EMChat.getInstance().isLoggedIn());
		assertEquals(chat.getString("rytoken"), AppUtils.GetRongCloudToken(context));
		SharePreferenceUtil account = new SharePreferenceUtil(context, "myaccount");
		assertEquals(chat.getString("password"), account.getStrPreferenceByParamName("huanxin_password"));
		assertEquals(uid, EMChatManager.getInstance().getCurrentUser());
		// 5001: the chat allowance; 2021: not locked; 2026: this is the newest version.
		Backend.await(() -> app.getResLimitChat() != null && logLines("getUserState", uid) == 1
				&& logLines("getVersionCheck", null) > versionChecks);
		assertEquals(20, app.getResLimitChat().getChart_limit());
		// Visiting every tab must not repeat the chat-limit or login-info request; each is
		// expected exactly once for this uid.
		for (int i = 0; i < 5; i++) {
			((FragmentTabHost) main.findViewById(R.id.tab_host)).setCurrentTab(i);
		}
		Backend.await(() -> MyInfoFragment.rootView != null && shows(MyInfoFragment.rootView, "用户"));
		assertEquals(1, logLines("getChatLimit", uid));
		assertEquals(1, logLines("getUserLoginInfo", uid));
		// The version check returned no newer version, so no dialog was created.
		assertNull(main.versionDialog);
		assertFalse(main.isFinishing());
		assertTrue(main.hxInitialized);
	}

	@Test
	public void anOlderAppIsOfferedTheNewVersionWhoseDownloadIsServed() throws Exception {
		Backend.loginAs(context, PhoneLoginActivityTest.newPhone(), 1);
		// Lowering the installed versionName to 0.9 makes the server's version newer and triggers
		// the dialog.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "0.9";
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Also waits until the first tab has finished loading, so the dialog is checked after
		// start-up work is done.
		Backend.await(() -> main.versionDialog != null
				&& MyAttentionFragment.rootView.findViewById(R.id.loading_bar).getVisibility() == View.GONE);
		Window dialog = main.versionDialog.getWindow();
		assertEquals("新版本提示", ((TextView) dialog.findViewById(R.id.my_dialog_title)).getText().toString());
		dialog.findViewById(R.id.my_dialog_confirm).performClick();
		Intent download = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		// The intent's data must be a URL the server actually answers with a non-empty APK.
		URLConnection file = new URL(download.getDataString()).openConnection();
		assertEquals("application/vnd.android.package-archive", file.getContentType());
		assertTrue(file.getContentLength() > 0);
	}

	private static void receive(String from, String to, String text) {
		// Builds an incoming text message and hands it to the chat manager as if it had been
		// received.
		EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(text));
		message.setFrom(from);
		message.setTo(to);
		EMChatManager.getInstance().deliver(message);
	}

	@Test
	public void storedChatLoginLooksUpConversationPartnersAndCountsUnread() throws Exception {
		String uid = Backend.loginAs(context, PhoneLoginActivityTest.newPhone(), 1);
		JSONObject chat = Backend.post("MemberCenter/getUserLoginInfo", "uid", uid).getJSONObject("Data");
		SharePreferenceUtil account = new SharePreferenceUtil(context, "myaccount");
		// Storing the chat logins and token before start lets MainActivity sign in without asking
		// the server, which the unchanged count below checks.
		account.setStrPreference("huanxin_username", chat.getString("username"));
		account.setStrPreference("huanxin_password", chat.getString("password"));
		AppUtils.SetRongCloudToken(context, chat.getString("rytoken"));
		// A message came in while the app was closed.
		receive("1001", uid, "在吗");
		long asked = logLines("getUserLoginInfo", uid);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The chat user is already set when setup returns, and the unread badge already counts the
		// earlier message.
		assertEquals(uid, EMChatManager.getInstance().getCurrentUser());
		TextView unread = (TextView) main.findViewById(R.id.unread_msg_number);
		assertEquals(View.VISIBLE, unread.getVisibility());
		assertEquals("1", unread.getText().toString());
		// 2022: the partner's profile is fetched and kept.
		Backend.await(() -> main.userInfoMap.containsKey("1001") && logLines("getUserState", uid) >= 1
				&& ((MyApplication) main.getApplication()).getResLimitChat() != null);
		// No new login-info request was made, because the stored chat login was used.
		assertEquals(asked, logLines("getUserLoginInfo", uid));

		// A message while the main screen is open counts at once.
		receive("1001", uid, "在吗？");
		// A message arriving while the screen is open raises the badge from 1 to 2.
		Backend.await(() -> "2".equals(unread.getText().toString()));
	}
}
