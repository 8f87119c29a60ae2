/*
 * Robolectric tests of AllCircleActivity against the backend, each signing in a fixed user through
 * DetailActivityTest.user. Each test opens the screen with an intent, waits until its circle list
 * has an adapter, and then acts on rows found by their title. Following is checked in two places,
 * on the server through GroupActivityTest.follows and in the screen's listenerArrayList, and the
 * test waits for both.
 */
package com.sylenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** All circles and following them: AllCircleActivity with its category and circle lists. */
@RunWith(RobolectricTestRunner.class)
public class AllCircleActivityTest {

	static AllCircleActivity open(Intent intent) throws Exception {
		AllCircleActivity screen = Robolectric.buildActivity(AllCircleActivity.class, intent).setup().get();
		// The circle list is filled from a server reply, so an adapter being present means the
		// first data has arrived.
		Backend.await(() -> ((ListView) screen.findViewById(R.id.detail_listview)).getAdapter() != null);
		return screen;
	}

	/** The row of the circle list that shows this circle. */
	static View row(AllCircleActivity screen, String title) {
		ListView circles = (ListView) screen.findViewById(R.id.detail_listview);
		for (int i = 0; i < circles.getChildCount(); i++) {
			View row = circles.getChildAt(i);
			if (title.equals(((TextView) row.findViewById(R.id.textTitle)).getText().toString())) {
				return row;
			}
		}
		throw new AssertionError(title + " is not listed");
	}

	@Test
	public void pickACategoryAndFollowACircle() throws Exception {
		String uid = DetailActivityTest.user("13710004001");
		// Unfollowing first gives a known start: circle 2 is not followed, whatever an earlier run
		// left.
		Backend.post("MemberCenter/setGroupFollowUnfollowInsert", "uid", uid, "gid", "2", "tab", "Unfollow");
		AllCircleActivity screen = open(new Intent(RuntimeEnvironment.getApplication(), AllCircleActivity.class));
		ListView categories = (ListView) screen.findViewById(R.id.category_listview);
		assertEquals("热门", ((TextView) categories.getChildAt(0).findViewById(R.id.textview)).getText().toString());
		assertEquals("生活", ((TextView) categories.getChildAt(1).findViewById(R.id.textview)).getText().toString());
		// Selects the second category. Idling the looper lets the circle list redraw before rows
		// are searched.
		categories.performItemClick(categories.getChildAt(1), 1, 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		row(screen, "旅游").findViewById(R.id.add_iv).performClick();
		Backend.await(() -> GroupActivityTest.follows(uid, "2"));
		Backend.await(() -> screen.listenerArrayList.contains("2"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Now that the circle is followed, the same button asks for confirmation before
		// unfollowing.
		row(screen, "旅游").findViewById(R.id.add_iv).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.tv_sure).performClick();
		Backend.await(() -> !GroupActivityTest.follows(uid, "2") && !screen.listenerArrayList.contains("2"));
		// Tapping the circle itself opens it.
		row(screen, "旅游").findViewById(R.id.right_frame).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(GroupActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("cId"));
	}

	@Test
	public void searchFindsTheCategoryOfACircle() throws Exception {
		DetailActivityTest.user("13710004001");
		AllCircleActivity screen = open(new Intent(RuntimeEnvironment.getApplication(), AllCircleActivity.class));
		((EditText) screen.findViewById(R.id.edittext_searchname)).setText("旅游");
		screen.findViewById(R.id.imageView_search).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Searching for a circle's name selects the category it belongs to (here position 1) and
		// shows the circle in the list.
		assertEquals(1, AllCircleActivity.selected);
		row(screen, "旅游");
	}

	@Test
	public void choosingACircleToPublishInOpensThePublishScreen() throws Exception {
		DetailActivityTest.user("13710004001");
		// With the enter extra, the screen is used to choose a circle to publish in. Tapping one
		// starts PublishActivity with the circle's id and closes the chooser.
		AllCircleActivity screen = open(new Intent(RuntimeEnvironment.getApplication(), AllCircleActivity.class)
				.putExtra("enter", true));
		row(screen, "美食").findViewById(R.id.right_frame).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(PublishActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("id"));
		assertTrue(screen.isFinishing());
	}
}
