/*
 * Drives CommentNotifyActivity under Robolectric against the test backend. Each test signs a user
 * in and connects the RongIM client with that user's token. It delivers a notice message into a
 * conversation whose target id is later passed as the personId extra, then opens the screen and
 * checks its title, list or empty page. Tapping the first row is expected to start
 * ThemeDetailActivity with the tid for a praise notice, and ThemeDetailWebActivity with pmid as
 * pid for a comment notice. Delivery and opening happen only after MyApplication.mRongIMClient has
 * been set by signIn.
 */
package com.sylenex.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sylenex.Backend;
import com.sylenex.MyApplication;
import com.sylenex.R;
import com.sylenex.rongyun.CommentsNotifyMessage;
import com.sylenex.rongyun.PraiseNoticeMessage;

import io.rong.imlib.RongIMClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

/** The NEW notice screen, for praise notices and for comment notices. */
@RunWith(RobolectricTestRunner.class)
public class CommentNotifyActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private String signIn(String phone) throws Exception {
		String uid = Backend.loginAs(context, phone, 1);
		// The rytoken comes from the user's login info. It is connected at once, and the client is
		// kept in the static MyApplication.mRongIMClient, which the screen opened later finds
		// already set.
		String token = Backend.post("MemberCenter/getUserLoginInfo", "uid", uid).getJSONObject("Data").getString("rytoken");
		MyApplication.mRongIMClient = RongIMClient.connect(token, null);
		return uid;
	}

	private static byte[] json(String text) {
		// Lets payloads be written with single quotes inside Java literals. Every apostrophe
		// becomes a double quote, so no value in a payload may contain one.
		return text.replace('\'', '"').getBytes(StandardCharsets.UTF_8);
	}

	private CommentNotifyActivity open(String personId) throws Exception {
		final CommentNotifyActivity screen = Robolectric.buildActivity(CommentNotifyActivity.class,
				new Intent(context, CommentNotifyActivity.class).putExtra("personId", personId)).setup().get();
		// setup() can return before the notices are loaded. Waiting until an adapter is set means
		// the counts and clicks below see the loaded list.
		Backend.await(() -> screen.notifyListView.getAdapter() != null);
		return screen;
	}

	private static String title(CommentNotifyActivity screen) {
		return ((TextView) screen.findViewById(R.id.title_text)).getText().toString();
	}

	@Test
	public void praiseNoticesOpenTheThread() throws Exception {
		String me = signIn("13730000054");
		// The target id of this delivery is the same string later passed as personId, which is how
		// the screen finds this notice.
		RongIMClient.deliver("SomePraiseNotice", me, new PraiseNoticeMessage(json(
				"{'uid':'1','nickname':'小红','tid':'12','tuid':'" + me + "','addtime':'1','avatar':''}")));
		CommentNotifyActivity screen = open("SomePraiseNotice");
		assertEquals("点赞通知", title(screen));
		ListView list = screen.notifyListView;
		assertEquals(1, list.getAdapter().getCount());
		// A null view and id 0 are enough here because only the position picks the row.
		list.performItemClick(null, 0, 0);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(ThemeDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("12", next.getStringExtra("tid"));
	}

	@Test
	public void commentNoticesOpenTheirFloorAndNoneShowsTheEmptyPage() throws Exception {
		String me = signIn("13730000055");
		CommentNotifyActivity screen = open("CommentsNotify");
		assertEquals("评论通知", title(screen));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_view).getVisibility());

		RongIMClient.deliver("CommentsNotify", me, new CommentsNotifyMessage(json(
				"{'nickname':'小明','tid':'8','pid':'81','pmid':'80','content':'楼中楼','web':'1'}")));
		// A new screen is opened after delivery, and the assertions below are made on that
		// instance and not on the first one.
		screen = open("CommentsNotify");
		assertEquals(View.GONE, screen.findViewById(R.id.empty_view).getVisibility());
		screen.notifyListView.performItemClick(null, 0, 0);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(ThemeDetailWebActivity.class.getName(), next.getComponent().getClassName());
		// The pid extra carries the payload's pmid (80), not its pid (81).
		assertEquals("80", next.getStringExtra("pid"));
		assertEquals("8", next.getStringExtra("tid"));
	}
}
