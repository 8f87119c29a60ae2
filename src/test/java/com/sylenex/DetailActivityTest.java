/*
 * Tests of reading a theme in DetailActivity: its content and floors, replying with and without a
 * picture, praise, follow, and the top-right menu's favourite, share, report and delete. Static
 * helpers create users and themes on the server, open the screen once its list has an adapter, and
 * search the view tree or the server's answer; the other test classes reuse them. Each test
 * creates its theme first and logs in the reader last, so the screen acts as the reader. Results
 * are checked both on screen and by reading the theme back from the server.
 */
package com.sylenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Reading a theme natively: DetailActivity, its DetailAdapter and its menu. */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

	/**
	 * Returns the logged-in uid. The most recent login is the user that screens opened afterwards
	 * act as; replyShowsUnderTheTheme relies on this when it checks the floor's uid.
	 */
	public static String user(String phone) throws Exception {
		return Backend.loginAs(RuntimeEnvironment.getApplication(), phone, 1);
	}

	public static String theme(String uid, String content, String... images) throws Exception {
		// Images go as a JSON array string, or as an empty string when none are given. The new
		// theme's id is read from Data.tid.
		return Backend.post("Group/setThreadInsert", "uid", uid, "gid", "1", "siteid", "1", "source", "2",
				"content", content, "images", images.length == 0 ? "" : new org.json.JSONArray(images).toString())
				.getJSONObject("Data").getString("tid");
	}

	public static JSONObject detail(String uid, String tid) throws Exception {
		// Returns the whole response, not just Data, so callers can also read Code; here uid is
		// the viewer whose own flags (utpraise, ulisten, ufav) come back.
		return Backend.post("Group/getThreadContentPostList", "uid", uid, "tid", tid, "tab", "discuss");
	}

	public static DetailActivity open(String tid) throws Exception {
		final DetailActivity screen = Robolectric.buildActivity(DetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("tid", tid)).setup().get();
		// The list gets its adapter only when the first load has come back, so this marks the
		// screen as loaded.
		Backend.await(() -> ((ListView) screen.findViewById(R.id.listView1)).getAdapter() != null);
		return screen;
	}

	/** Whether a shown TextView under root has this text. */
	public static boolean shows(View root, String text) {
		// The text must match exactly, and isShown also requires every ancestor to be visible, so
		// text in hidden sections does not count.
		if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
			return true;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				if (shows(((ViewGroup) root).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Picks row pos of the drop-down menu that the button opens. */
	public static void menu(View button, int pos) {
		button.performClick();
		// The popup comes from the application shadow's latest popup window, and its content view
		// is expected to be a ListView. The row is clicked with a null view.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView rows = (ListView) popup.getContentView();
		rows.performItemClick(null, pos, pos);
	}

	@Test
	public void readsTheThemeAndItsReplies() throws Exception {
		String author = user("13710001001");
		String tid = theme(author, "今天的早餐很丰盛");
		Backend.post("Group/setPostInsert", "tid", tid, "uid", author, "siteid", "1", "content", "第一条回复");
		user("13710001002");
		DetailActivity screen = open(tid);
		View root = screen.getWindow().getDecorView();
		assertTrue(shows(root, "今天的早餐很丰盛"));
		assertTrue(shows(root, "第一条回复"));
		// The first reply is labelled "第1楼".
		assertTrue(shows(root, "第1楼"));
	}

	@Test
	public void replyShowsUnderTheTheme() throws Exception {
		String tid = theme(user("13710001001"), "周末去哪里玩");
		String reader = user("13710001002");
		DetailActivity screen = open(tid);
		((EditText) screen.findViewById(R.id.reply_edittext)).setText("去公园看花");
		screen.findViewById(R.id.send).performClick();
		Backend.await(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shows(screen.getWindow().getDecorView(), "去公园看花"));
		JSONObject floor = detail(reader, tid).getJSONObject("Data").getJSONArray("PostList").getJSONObject(0);
		assertEquals("去公园看花", floor.getString("content"));
		assertEquals(reader, floor.getString("uid"));
	}

	/** A small PNG picture on the device. */
	public static String picture(String name) throws Exception {
		// The file lands under the external storage directory, and its parent directories are
		// created first. The image is a 40x30 RGB picture, so the server later reports a width of
		// "40".
		java.io.File file = new java.io.File(android.os.Environment.getExternalStorageDirectory(), name);
		file.getParentFile().mkdirs();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB),
				"png", file);
		return file.getAbsolutePath();
	}

	/** Runs the service the screen started, as the system would. */
	public static void runService(android.app.Activity screen) {
		// The send screen hands the upload to SendMsgService instead of posting itself. The
		// service is run in the test by hand, with flags 0 and startId 1, because nothing starts
		// it automatically.
		Intent intent = shadowOf(screen).getNextStartedService();
		assertEquals(com.sylenex.service.SendMsgService.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildService(com.sylenex.service.SendMsgService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void replyWithAPictureIsUploadedAndShown() throws Exception {
		String tid = theme(user("13710001001"), "晒晒你的午饭");
		String reader = user("13710001002");
		DetailActivity screen = open(tid);
		screen.findViewById(R.id.add_pic_bt).performClick();
		// The picture is added to the shared static MyApplication.pictures list that the screen
		// sends from; sending empties that list again.
		MyApplication.pictures.add(picture("lunch.png"));
		((EditText) screen.findViewById(R.id.reply_edittext)).setText("我的午饭");
		screen.findViewById(R.id.send).performClick();
		runService(screen);
		Backend.await(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shows(screen.getWindow().getDecorView(), "我的午饭"));
		assertTrue(MyApplication.pictures.isEmpty());
		JSONObject floor = detail(reader, tid).getJSONObject("Data").getJSONArray("PostList").getJSONObject(0);
		assertEquals("我的午饭", floor.getString("content"));
		org.json.JSONObject picture = floor.getJSONArray("Attachment").getJSONObject(0);
		assertEquals("40", picture.getString("width"));
		// The attachment URL the server returns must actually serve the file, with HTTP 200.
		assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(picture.getString("url")).openConnection()).getResponseCode());
	}

	@Test
	public void praiseAndFollowTheAuthorPersist() throws Exception {
		String author = user("13710001001");
		String tid = theme(author, "求推荐好吃的面馆");
		String reader = user("13710001002");
		Backend.post("MemberCenter/setUserListenInsert", "uid", reader, "lid", author, "tab", "NoListen");
		DetailActivity screen = open(tid);
		screen.findViewById(R.id.host_dz_ll).performClick();
		// The tap sends its request asynchronously, so the server is polled until the reader's own
		// praise flag turns "1".
		Backend.await(() -> "1".equals(detail(reader, tid).getJSONObject("Data").getJSONObject("ThreadContent").getString("utpraise")));
		screen.findViewById(R.id.add_attention).performClick();
		Backend.await(() -> "1".equals(detail(reader, tid).getJSONObject("Data").getJSONObject("ThreadContent").getString("ulisten")));
		JSONObject data = detail(reader, tid).getJSONObject("Data");
		assertEquals("1", data.getJSONObject("ThreadContent").getString("praise"));
		assertEquals(reader, data.getJSONArray("ThreadPraiseList").getJSONObject(0).getString("uid"));
		Backend.await(() -> shows(screen.getWindow().getDecorView(), "1个赞"));
		// The praise tab lists who praised.
		screen.findViewById(R.id.dz_ll).performClick();
		ListView list = (ListView) screen.findViewById(R.id.listView1);
		String me = data.getJSONArray("ThreadPraiseList").getJSONObject(0).getString("nickname");
		assertTrue(DetailItemActivityTest.lists(list, me));
		assertTrue(DetailItemActivityTest.lists(list, "点了赞"));
	}

	@Test
	public void favouriteFromTheMenuPersists() throws Exception {
		String tid = theme(user("13710001001"), "收藏这篇攻略");
		String reader = user("13710001002");
		DetailActivity screen = open(tid);
		// Row 0 of the menu is favourite; the theme should then also appear first in the reader's
		// "Thread" collect list.
		menu(screen.findViewById(R.id.right_more), 0);
		Backend.await(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", detail(reader, tid).getJSONObject("Data").getJSONObject("ThreadContent").getString("ufav"));
		assertEquals(tid, Backend.post("MemberCenter/getMyCollectList", "uid", reader, "tab", "Thread")
				.getJSONArray("Data").getJSONObject(0).getString("id"));
	}

	@Test
	public void shareOffersTheThemeToQq() throws Exception {
		String tid = theme(user("13710001001"), "分享一个好地方");
		user("13710001002");
		DetailActivity screen = open(tid);
		menu(screen.findViewById(R.id.right_more), 1);
		android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(sheet instanceof com.sylenex.dialog.ShareDialog && sheet.isShowing());
		// The share action sets the static ShareUtil fields: the summary is the theme content and
		// the link ends in /thread/tid.
		assertEquals("分享一个好地方", com.sylenex.util.ShareUtil.APP_SUMMARY);
		assertTrue(com.sylenex.util.ShareUtil.APP_SHARE_URI.endsWith("/thread/" + tid));
		sheet.findViewById(R.id.ll_qq).performClick();
		assertTrue(!sheet.isShowing());
	}

	@Test
	public void reportFromTheMenuIsSent() throws Exception {
		String tid = theme(user("13710001001"), "这条帖子有问题");
		user("13710001002");
		DetailActivity screen = open(tid);
		// For a reader who is not the author, row 2 is report.
		menu(screen.findViewById(R.id.right_more), 2);
		android.app.Dialog report = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(report instanceof com.sylenex.dialog.ReportDialog);
		report.findViewById(R.id.radioButton3).performClick();
		report.findViewById(R.id.button2).performClick();
		Backend.await(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!report.isShowing());
	}

	@Test
	public void authorDeletesTheTheme() throws Exception {
		String author = user("13710001001");
		String tid = theme(author, "这条我要删掉");
		DetailActivity screen = open(tid);
		// For the author, the same row 2 opens a delete confirmation instead of the report dialog.
		menu(screen.findViewById(R.id.right_more), 2);
		android.app.AlertDialog confirm = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		// tv_sure is looked up through the alert dialog's window, where its custom layout lives.
		confirm.getWindow().findViewById(R.id.tv_sure).performClick();
		Backend.await(() -> screen.isFinishing());
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals("250", detail(author, tid).getString("Code"));
	}

	@Test
	public void pictureOpensFullScreen() throws Exception {
		// Two image names give the grid two cells.
		String tid = theme(user("13710001001"), "两张街景", "street_a.jpg", "street_b.jpg");
		user("13710001002");
		DetailActivity screen = open(tid);
		android.widget.GridView pictures = (android.widget.GridView) screen.findViewById(R.id.detail_gridview);
		assertEquals(2, pictures.getAdapter().getCount());
		pictures.performItemClick(null, 1, 1);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(PhotoGalleryActivity.class.getName(), next.getComponent().getClassName());
		PhotoGalleryActivity gallery = Robolectric.buildActivity(PhotoGalleryActivity.class, next).setup().get();
		// Tapping cell 1 opens the gallery on page index 1; the counter is 1-based, so it reads "2
		// /2".
		assertEquals("2 /2", ((TextView) gallery.findViewById(R.id.tv_nums)).getText().toString());
		assertEquals(1, ((android.support.v4.view.ViewPager) gallery.findViewById(R.id.view_pager)).getCurrentItem());
	}
}
