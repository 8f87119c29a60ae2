/*
 * Drives MyFriendActivity against the backend reached through Backend, covering both the fans list
 * (type 1) and the follows list (type 2). open builds the screen and blocks until the first page
 * or the empty state is visible, so no assertion runs against a list that is still loading. row
 * finds a laid-out row by its name text. follows asks the server directly whether one uid follows
 * another, so each follow or unfollow click is confirmed by server state and not only by the icon.
 */
package com.sylenex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylenex.Backend;
import com.sylenex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** My fans and follows (2019), following a fan back (2013). */
@RunWith(RobolectricTestRunner.class)
public class MyFriendActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** Opens the list as the my pages do (type 1 fans, 2 follows) and waits for the first page. */
	private MyFriendActivity open(int type) throws Exception {
		final MyFriendActivity screen = Robolectric.buildActivity(MyFriendActivity.class,
				new Intent(context, MyFriendActivity.class).putExtra("type", type)).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.pull_refresh_list);
		// Either branch ends the wait. More children than header views means the first page
		// arrived, and a visible empty layout means the server returned none. Without the second
		// branch an empty list would never satisfy the condition.
		Backend.await(() -> list.getChildCount() > list.getHeaderViewsCount()
				|| screen.findViewById(R.id.listen_no_data_ly).getVisibility() == View.VISIBLE);
		return screen;
	}

	/** The shown row of this person, null when there is none. */
	private static View row(MyFriendActivity screen, String name) {
		ListView list = (ListView) screen.findViewById(R.id.pull_refresh_list);
		// Only rows the ListView has laid out as children are searched, so a person scrolled out
		// of view gives null just like an absent one. Header views without a name view are passed
		// over by the null check.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = (TextView) list.getChildAt(i).findViewById(R.id.friend_item_name);
			if (text != null && name.equals(text.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static boolean follows(String uid, String lid) throws Exception {
		// Matches a substring of the serialized Data array, so lid "42" is found as "uid":"42".
		// The closing quote keeps "42" from matching "420".
		return Backend.post("MemberCenter/getMyFollowMyList", "uid", uid, "tab", "MyFollow").getJSONArray("Data")
				.toString().contains("\"uid\":\"" + lid + "\"");
	}

	@Test
	public void aFanIsFollowedBackAndShowsAmongMyFollows() throws Exception {
		String fan = Backend.loginAs(context, "13730000062", 1);
		String me = Backend.loginAs(context, "13730000061", 1);
		// Sets both directions before opening: the fan follows me (YesListen) and my follow of the
		// fan is cleared (NoListen). The fan's row therefore always starts with the add-follow
		// icon.
		Backend.post("MemberCenter/setUserListenInsert", "uid", fan, "lid", me, "tab", "YesListen");
		Backend.post("MemberCenter/setUserListenInsert", "uid", me, "lid", fan, "tab", "NoListen");

		MyFriendActivity fans = open(1);
		assertEquals("粉丝", ((TextView) fans.findViewById(R.id.title_text)).getText().toString());
		ImageView follow = (ImageView) row(fans, "用户0062").findViewById(R.id.friend_item_follow);
		assertEquals(R.drawable.myinfo_add_attention, shadowOf(follow.getDrawable()).getCreatedFromResId());
		follow.performClick();
		// Waits both for the server to record the follow and for the latest dialog to close, so
		// the follows screen is opened only after the click's request has finished.
		Backend.await(() -> follows(me, fan) && !ShadowDialog.getLatestDialog().isShowing());

		MyFriendActivity mine = open(2);
		View row = row(mine, "用户0062");
		ImageView followed = (ImageView) row.findViewById(R.id.friend_item_follow);
		assertEquals(R.drawable.myinfo_attentioned, shadowOf(followed.getDrawable()).getCreatedFromResId());
		ListView list = (ListView) mine.findViewById(R.id.pull_refresh_list);
		// performItemClick takes the adapter position, which counts header views, so it is derived
		// from the row itself and not from its child index.
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, position);
		Intent page = shadowOf(mine).getNextStartedActivity();
		assertEquals(UserDetailActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(fan, page.getStringExtra("uid"));

		// Tapping the button again unfollows.
		followed.performClick();
		Backend.await(() -> !follows(me, fan) && !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void withoutFansTheEmptyPageShowsWithoutRefreshButton() throws Exception {
		Backend.loginAs(context, "13730000063", 1);
		MyFriendActivity fans = open(1);
		assertEquals(View.VISIBLE, fans.findViewById(R.id.listen_no_data_imv).getVisibility());
		assertEquals(View.GONE, fans.findViewById(R.id.listen_error_icon_im).getVisibility());
		assertEquals(View.GONE, fans.findViewById(R.id.refresh_btn).getVisibility());
		assertTrue(fans.findViewById(R.id.pull_refresh_list).getVisibility() == View.GONE);
	}
}
