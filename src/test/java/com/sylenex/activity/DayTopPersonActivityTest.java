/*
 * Builds server state for DayTopPersonActivity's ranking. One user gets nine praises, three on
 * each of three new themes, from three other users. A fifth user, set as not following that user,
 * then opens the ranking list. The test waits for the ranked row by its display name, taps its
 * follow button and checks the server's follow list, then taps the row and expects
 * UserDetailActivity with the ranked uid.
 */
package com.sylenex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.sylenex.Backend;
import com.sylenex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The 24-hour popularity ranking (2030); following a ranked user (2013); opening the user's page. */
@RunWith(RobolectricTestRunner.class)
public class DayTopPersonActivityTest {

	@Test
	public void rankedUserIsFollowedAndOpens() throws Exception {
		// the user of 13720000121 gets praises from three users on three themes, enough to be ranked on the first page
		String star = Backend.loginAs(RuntimeEnvironment.getApplication(), "13720000121", 1);
		for (int i = 0; i < 3; i++) {
			String tid = ThemeDetailActivityTest.theme("13720000121", "t5 人气帖" + i);
			// j runs 2 to 4, so each phone number is the fixed prefix with one digit appended,
			// giving three distinct praising users.
			for (int j = 2; j <= 4; j++) {
				Backend.post("MemberCenter/setThreadPraiseInsert", "uid", Backend.loginAs(RuntimeEnvironment.getApplication(),
						"1372000012" + j, 1), "tid", tid, "tuid", star, "tab", "YesPraise");
			}
		}
		String me = Backend.loginAs(RuntimeEnvironment.getApplication(), "13720000125", 1);
		// NoListen makes the follow button start as "+关注" whatever earlier runs left on the
		// server.
		Backend.post("MemberCenter/setUserListenInsert", "uid", me, "lid", star, "tab", "NoListen");

		final DayTopPersonActivity screen = Robolectric.buildActivity(DayTopPersonActivity.class).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.pull_refresh_list);
		Backend.await(() -> Rows.with(list, "用户0121") != null);
		TextView follow = (TextView) Rows.with(list, "用户0121").findViewById(R.id.top_person_follow);
		assertEquals("+关注", follow.getText().toString());
		follow.performClick();
		// The text flips at once on click, before the server answers; the server's follow list is
		// polled afterwards to confirm the request went through.
		assertEquals("已关注", follow.getText().toString());
		Backend.await(() -> Backend.post("MemberCenter/getMyFollowMyList", "uid", me, "tab", "MyFollow").getJSONArray("Data")
				.toString().contains("\"uid\":\"" + star + "\""));

		Rows.click(list, "用户0121");
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(UserDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(star, next.getStringExtra("uid"));
		// Every ranked row is expected to show a popularity label, checked across the whole list
		// text.
		assertTrue(Rows.text(list).contains("人气 "));
	}
}
