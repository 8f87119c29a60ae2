/*
 * Tests the publish flow. CircleChooseActivity receives the user's circles and opens
 * PublishActivity for a tapped circle. PublishActivity checks the text, shows a loading dialog and
 * starts a service that posts the theme. The tests then look the theme up through the backend.
 * Pictures are added straight to the static MyApplication.pictures list, and runService (shared
 * from DetailActivityTest) runs the started service so the post happens. clear empties that list
 * before each test so pictures from an earlier test are not sent again.
 */
package com.sylenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.sylenex.bean.Circle;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Publishing a theme with pictures into a circle: CircleChooseActivity, PublishActivity, SendMsgService. */
@RunWith(RobolectricTestRunner.class)
public class PublishActivityTest {

	/** Picked pictures stay in a static list until the publish screen is destroyed. */
	@org.junit.Before
	public void clear() {
		MyApplication.pictures.clear();
	}

	/**
	 * Builds a Circle with only its id and title set, the two fields these tests hand to the
	 * chooser.
	 */
	static Circle circle(String id, String title) {
		Circle circle = new Circle();
		circle.setId(id);
		circle.setTitle(title);
		return circle;
	}

	@Test
	public void themeWithTwoPicturesShowsInTheCircleAndTheSquare() throws Exception {
		String uid = DetailActivityTest.user("13710003001");
		// The user follows circle 2 before publishing into it.
		Backend.post("MemberCenter/setGroupFollowUnfollowInsert", "uid", uid, "gid", "2", "tab", "Follow");
		// The square's "来一发" hands over my circles with its "全部圈子" tile (id 0).
		ArrayList<Circle> circles = new ArrayList<Circle>();
		circles.add(circle("2", "旅游"));
		circles.add(circle("0", "全部圈子"));
		CircleChooseActivity choose = Robolectric.buildActivity(CircleChooseActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CircleChooseActivity.class).putExtra("circles", circles))
				.setup().get();
		GridView grid = (GridView) choose.findViewById(R.id.gridView_circle);
		// The chooser shows exactly the circles handed in, the "0" tile included.
		assertEquals(2, grid.getAdapter().getCount());
		// Tapping position 0 picks circle "2", and the chooser opens PublishActivity with the
		// intent checked below.
		grid.performItemClick(null, 0, 0);
		Intent next = shadowOf(choose).getNextStartedActivity();
		assertEquals(PublishActivity.class.getName(), next.getComponent().getClassName());

		PublishActivity publish = Robolectric.buildActivity(PublishActivity.class, next).setup().get();
		// The publish screen shows the chosen circle's title somewhere in its view tree.
		assertTrue(DetailActivityTest.shows(publish.getWindow().getDecorView(), "旅游"));
		MyApplication.pictures.add(DetailActivityTest.picture("trip1.png"));
		MyApplication.pictures.add(DetailActivityTest.picture("trip2.png"));
		((EditText) publish.findViewById(R.id.input_edit)).setText("海边的日落真美");
		publish.findViewById(R.id.right).performClick();
		// The service started by the tap runs here; the screen finishes only after it reports
		// success.
		DetailActivityTest.runService(publish);
		Backend.await(() -> publish.isFinishing());
		assertEquals("信息发布成功", ShadowToast.getTextOfLatestToast());

		// The newest thread of circle 2 must be the one just published, with both pictures as
		// attachments.
		JSONObject thread = Backend.post("Group/getGroupThreadList", "gid", "2", "uid", uid, "siteid", "1", "tab", "newest")
				.getJSONObject("Data").getJSONArray("GroupThreadList").getJSONObject(0);
		assertEquals("海边的日落真美", thread.getString("content"));
		assertEquals(2, thread.getJSONArray("Attachment").length());
		// The same thread must also lead the square's newest list for site 1.
		JSONArray square = Backend.post("Group/getAppIndex", "uid", uid, "siteid", "1", "tab", "newest")
				.getJSONObject("Data").getJSONArray("SiteidListenGroupThreadList");
		assertEquals(thread.getString("id"), square.getJSONObject(0).getString("id"));
	}

	@Test
	public void moreTileOpensAllCirclesToPickFrom() throws Exception {
		ArrayList<Circle> circles = new ArrayList<Circle>();
		circles.add(circle("2", "旅游"));
		CircleChooseActivity choose = Robolectric.buildActivity(CircleChooseActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CircleChooseActivity.class).putExtra("circles", circles))
				.setup().get();
		GridView grid = (GridView) choose.findViewById(R.id.gridView_circle);
		// Position 1 is one past the only circle handed in, and tapping it opens AllCircleActivity
		// with "enter" set to true.
		grid.performItemClick(null, 1, 1);
		Intent next = shadowOf(choose).getNextStartedActivity();
		assertEquals(AllCircleActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("enter", false));
	}

	static PublishActivity publish(String gid, String title) {
		// Opens PublishActivity straight from "id" and "title" extras, without going through the
		// chooser.
		android.os.Bundle bundle = new android.os.Bundle();
		bundle.putString("id", gid);
		bundle.putString("title", title);
		return Robolectric.buildActivity(PublishActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PublishActivity.class).putExtras(bundle)).setup().get();
	}

	@Test
	public void emptyOrShortContentIsRefusedBeforeSending() throws Exception {
		DetailActivityTest.user("13710003002");
		PublishActivity screen = publish("1", "美食");
		// The first tap has no text, so the emptiness check fires before the length check.
		screen.findViewById(R.id.right).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.input_edit)).setText("好");
		screen.findViewById(R.id.right).performClick();
		assertEquals("内容长度至少需2个汉字或4个字符", ShadowToast.getTextOfLatestToast());
		// Neither refusal starts the send service.
		assertEquals(null, shadowOf(screen).getNextStartedService());
	}

	@Test
	public void refusedThemeKeepsTheScreenAndItsText() throws Exception {
		DetailActivityTest.user("13710003003");
		// Circle 999 is used as one the server refuses, so the text passes the screen's checks and
		// the refusal comes from the server's answer.
		PublishActivity screen = publish("999", "不存在的圈子");
		((EditText) screen.findViewById(R.id.input_edit)).setText("发到一个没有的圈子");
		screen.findViewById(R.id.right).performClick();
		// The loading dialog appears as soon as sending starts, before the service has run.
		android.app.Dialog loading = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		DetailActivityTest.runService(screen);
		// The dialog is dismissed once the refusal arrives; the screen then stays open and keeps
		// the typed text so it can be sent again.
		Backend.await(() -> !loading.isShowing());
		assertEquals("请选择圈子", ShadowToast.getTextOfLatestToast());
		assertTrue(!screen.isFinishing());
		assertEquals("发到一个没有的圈子", ((EditText) screen.findViewById(R.id.input_edit)).getText().toString());
	}
}
