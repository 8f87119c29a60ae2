/*
 * Tests the screen listing all circles by category, reached through the circle page's add button.
 * One test follows a circle directly and unfollows it only after a confirm dialog. Each change is
 * checked against the user's followed list on the server through listened. The other test searches
 * by name, which narrows the circle list, and opens a circle. Lists fill asynchronously, so the
 * tests wait on adapters or on the server before reading rows.
 */
package com.sylenex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sylenex.Backend;
import com.sylenex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** All circles by category, following and unfollowing one, search, opening a circle. */
@RunWith(RobolectricTestRunner.class)
public class AddCommunityActivityTest {

	/**
	 * Returns the followed circles as raw JSON text; membership is tested by the quoted gid, e.g.
	 * "\"4\"" for the pet circle.
	 */
	private static String listened(String uid) throws Exception {
		return Backend.post("Group/getGroupList", "uid", uid, "siteid", "1").getJSONObject("Data")
				.getJSONArray("GroupListen").toString();
	}

	/** Opened by the circle page's "add" button. */
	private static AddCommunityActivity open() {
		// Circle 1's page is opened first, so the add screen is built from the very intent its
		// button starts.
		CommunityActivity circle = CommunityActivityTest.open("1");
		circle.findViewById(R.id.community_publish).performClick();
		Intent next = shadowOf(circle).getNextStartedActivity();
		assertEquals(AddCommunityActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(AddCommunityActivity.class, next).setup().get();
	}

	@Test
	public void followsAndUnfollowsACircleOfACategory() throws Exception {
		String uid = Backend.loginAs(RuntimeEnvironment.getApplication(), "13720000011", 1);
		// Unfollowing gid 4 up front makes the row start at "+关注" whatever an earlier run left.
		Backend.post("MemberCenter/setGroupFollowUnfollowInsert", "uid", uid, "gid", "4", "tab", "Unfollow");
		final AddCommunityActivity screen = open();
		final ListView categories = (ListView) screen.findViewById(R.id.lv_group);
		final ListView circles = (ListView) screen.findViewById(R.id.lv_subgroup);
		// The adapter is set once categories arrive, so its presence marks the first load as done.
		Backend.await(() -> categories.getAdapter() != null);
		// Rows.text joins each row with a newline, so the three categories appear in this order,
		// each followed by one.
		assertEquals("热门\n生活\n兴趣\n", Rows.text(categories));
		Rows.click(categories, "兴趣");
		assertTrue(Rows.text(circles).contains("摄影"));

		// Rows.with returns the row containing the text; the follow view is fetched again after
		// each change because list rows can be recycled when the list redraws.
		TextView follow = (TextView) Rows.with(circles, "宠物").findViewById(R.id.sub_group_follow);
		assertEquals("+关注", follow.getText().toString());
		follow.performClick();
		// Following sends at once with no dialog; the server list is polled until gid 4 is in it.
		Backend.await(() -> listened(uid).contains("\"4\""));
		follow = (TextView) Rows.with(circles, "宠物").findViewById(R.id.sub_group_follow);
		assertEquals("已关注", follow.getText().toString());

		// unfollowing waits for the dialog's OK
		follow.performClick();
		assertTrue(screen.followDialog.isShowing());
		// While the dialog is open nothing has been sent, so the circle is still followed.
		assertTrue(listened(uid).contains("\"4\""));
		screen.followDialog.findViewById(R.id.tv_ok).performClick();
		Backend.await(() -> !listened(uid).contains("\"4\""));
		assertEquals("+关注", ((TextView) Rows.with(circles, "宠物").findViewById(R.id.sub_group_follow)).getText().toString());
	}

	@Test
	public void searchSelectsTheCategoryAndACircleOpens() throws Exception {
		Backend.loginAs(RuntimeEnvironment.getApplication(), "13720000012", 1);
		final AddCommunityActivity screen = open();
		final ListView circles = (ListView) screen.findViewById(R.id.lv_subgroup);
		Backend.await(() -> circles.getAdapter() != null);
		((EditText) screen.findViewById(R.id.et_search)).setText("旅游");
		// The search runs on the button tap; the toast and the narrowed list are checked right
		// after it.
		screen.findViewById(R.id.iv_search_button).performClick();
		assertEquals("搜索成功", ShadowToast.getTextOfLatestToast());
		assertTrue(Rows.text(circles).contains("旅游"));
		assertFalse(Rows.text(circles).contains("摄影"));
		((EditText) screen.findViewById(R.id.et_search)).setText("不存在的圈子");
		screen.findViewById(R.id.iv_search_button).performClick();
		// A name with no match gives its own toast.
		assertEquals("未找到相关圈子", ShadowToast.getTextOfLatestToast());

		Rows.click(circles, "旅游");
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(CommunityActivity.class.getName(), next.getComponent().getClassName());
		// The gid travels as a string extra; the travel circle is gid 2 on this server.
		assertEquals("2", next.getStringExtra("gid"));
	}
}
