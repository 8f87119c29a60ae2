/*
 * Drives ThemeDetailActivity under Robolectric against the backend reached through Backend. The
 * helpers create themes and floors as given users through Backend.post and open the screen, and
 * `open` waits until it has loaded or finished. Each test first posts content as other users and
 * calls Backend.loginAs for the user it acts as last. It then taps views and checks both what the
 * screen shows and what the backend answers. ThemeDetailItemActivityTest and
 * ThemeDetailWebActivityTest reuse theme, floor, open and list.
 */
package com.sylenex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sylenex.Backend;
import com.sylenex.R;
import com.sylenex.widget.ShareDialog;
import com.sylenex.widget.pullrefresh.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The native theme screen: the theme and its floors, replies (to the theme, inside a floor),
 * praise, following the author, favourite, share, report, delete; its pictures and praisers open.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeDetailActivityTest {

	/**
	 * The Robolectric application context, used for logins and intents.
	 */
	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A theme with two pictures in circle 1 by the user of phone; answers its tid. */
	static String theme(String phone, String content) throws Exception {
		// Backend.loginAs answers the user's uid. The new tid is read from the answer's Data
		// object, and a getString failure throws if the backend did not return one. The images
		// value is a JSON array of two picture paths.
		String uid = Backend.loginAs(app(), phone, 1);
		return Backend.post("Group/setThreadInsert", "uid", uid, "gid", "1", "tab", "group", "siteid", "1",
				"content", content, "images", "[\"seed/v1.png\",\"seed/bg.png\"]").getJSONObject("Data").getString("tid");
	}

	/** A floor under the theme by the user of phone; answers its pid. */
	static String floor(String phone, String tid, String content) throws Exception {
		// Logs in as the floor's writer, so the caller must log in the reader again afterwards.
		String uid = Backend.loginAs(app(), phone, 1);
		return Backend.post("Group/setPostInsert", "uid", uid, "tid", tid, "siteid", "1", "content", content)
				.getJSONObject("Data").getString("pid");
	}

	/** The screen as a thread list opens it. */
	static ThemeDetailActivity open(String tid) throws Exception {
		// The intent carries only the tid extra.
		return open(new Intent(app(), ThemeDetailActivity.class).putExtra("tid", tid));
	}

	static ThemeDetailActivity open(Intent intent) throws Exception {
		// setup runs the activity through create, start and resume.
		final ThemeDetailActivity screen = Robolectric.buildActivity(ThemeDetailActivity.class, intent).setup().get();
		// Then waits until the nickname is filled (the theme loaded) or the screen is finishing
		// (the theme is gone). Without the finishing case, opening a deleted theme would wait
		// until Backend.await gave up.
		Backend.await(() -> screen.isFinishing() || ((TextView) screen.findViewById(R.id.nickname)).length() > 0);
		return screen;
	}

	static ListView list(ThemeDetailActivity screen) {
		return (ListView) screen.findViewById(R.id.list);
	}

	static void send(ThemeDetailActivity screen, String text) {
		((EditText) screen.findViewById(R.id.edit_text)).setText(text);
		screen.findViewById(R.id.btn_send).performClick();
	}

	/** Picks row index of the title bar's "more" menu. */
	static void more(ThemeDetailActivity screen, int index) {
		// The top-right button opens a popup whose content is a ListView, and the row at index is
		// tapped. The tests use 0 for favourite and 2 for report or delete.
		screen.findViewById(R.id.top_right_button).performClick();
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		menu.performItemClick(null, index, 0);
	}

	@Test
	public void repliesGoToTheThemeOrIntoTheFloorTapped() throws Exception {
		String tid = theme("13720000021", "t5 主题正文");
		String pid = floor("13720000023", tid, "t5 一楼");
		Backend.loginAs(app(), "13720000022", 1);
		// Opened through a deep link instead of the plain intent, so that entry path is covered
		// too.
		final ThemeDetailActivity screen = open(DeepLink.follow("ThemeDetailSource", tid, ThemeDetailActivity.class));
		assertTrue(Rows.text((View) screen.findViewById(R.id.content)).contains("t5 主题正文"));
		final ListView list = list(screen);
		assertTrue(Rows.text(list).contains("t5 一楼"));

		// an empty reply is refused before anything is sent
		send(screen, "");
		// The empty check answers at once with a toast, so no await is needed.
		assertEquals("回复不能为空", ShadowToast.getTextOfLatestToast());

		// Tapping a floor's text aims the reply at that floor's writer, which the input hint then
		// shows.
		Rows.with(list, "t5 一楼").findViewById(R.id.post_content).performClick();
		assertEquals("回复用户0023", ((EditText) screen.findViewById(R.id.edit_text)).getHint().toString());
		send(screen, "t5 楼中回复");
		// The list shows an in-floor reply as "writer 回复 addressee：text". The backend's reply list
		// for the floor is then checked too.
		Backend.await(() -> Rows.text(list).contains("用户0022 回复 用户0023：t5 楼中回复"));
		JSONObject inFloor = Backend.post("Group/getPostContentPostPostList", "pid", pid).getJSONObject("Data");
		assertTrue(inFloor.getJSONArray("PostPostList").toString().contains("t5 楼中回复"));

		// the theme's own reply button adds a floor at the end
		screen.findViewById(R.id.lay_comment).performClick();
		send(screen, "t5 二楼");
		Backend.await(() -> Rows.text(list).contains("t5 二楼"));
		// The new floor must be the last row. Its row text is flattened the same way
		// `Rows.text(ListView)` flattens it (trimmed, line breaks to spaces) so the ends compare
		// equal.
		assertTrue(Rows.text(list).trim().endsWith(Rows.text(Rows.with(list, "t5 二楼")).trim().replace('\n', ' ')));
		JSONObject detail = Backend.post("Group/getThreadContentPostList", "tid", tid, "tab", "discuss").getJSONObject("Data");
		// Two floors: the one made by `floor` and the one just sent.
		assertEquals(2, detail.getJSONArray("PostList").length());
	}

	@Test
	public void praiseFollowFavouriteShareAndReport() throws Exception {
		String author = Backend.loginAs(app(), "13720000021", 1);
		String tid = theme("13720000021", "t5 点赞收藏");
		String reader = Backend.loginAs(app(), "13720000024", 1);
		// This follow state is posted for the reader before the screen opens, so the screen loads
		// it as it stands at that point.
		Backend.post("MemberCenter/setUserListenInsert", "uid", reader, "lid", author, "tab", "NoListen");
		final ThemeDetailActivity screen = open(tid);

		screen.findViewById(R.id.lay_praise).performClick();
		final TextView praise = (TextView) screen.findViewById(R.id.praise_text);
		// The praise count text is awaited to read exactly "1", since the tap's request answers
		// asynchronously.
		Backend.await(() -> "1".equals(praise.getText().toString()));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.praiseGrid).getVisibility());
		assertTrue(Backend.post("Group/getThreadPraiseList", "tid", tid).getJSONArray("Data").toString()
				.contains("\"uid\":\"" + reader + "\""));

		screen.findViewById(R.id.listen_icon).performClick();
		Backend.await(() -> Backend.post("MemberCenter/getMyFollowMyList", "uid", reader, "tab", "MyFollow")
				.getJSONArray("Data").toString().contains("\"uid\":\"" + author + "\""));

		// Index 0 of the "more" menu is favourite.
		more(screen, 0);
		Backend.await(() -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(Backend.post("MemberCenter/getMyCollectList", "uid", reader).getJSONArray("Data").toString()
				.contains("\"tid\":\"" + tid + "\""));

		screen.findViewById(R.id.lay_share).performClick();
		// Waits for the share dialog before tapping inside it, because the dialog's views do not
		// exist earlier.
		Backend.await(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.share_qq).performClick();
		Backend.await(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));

		// a reader gets "举报" where the author gets "删除"
		more(screen, 2);
		// The reader is logged in, so index 2 opened the report dialog; reason1 is chosen before
		// sending.
		Dialog report = ShadowDialog.getLatestDialog();
		((RadioButton) report.findViewById(R.id.jubo_reason1)).setChecked(true);
		report.findViewById(R.id.jubo_send).performClick();
		Backend.await(() -> "举报成功！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void authorDeletesHisThemeAndItCannotBeOpenedAgain() throws Exception {
		String tid = theme("13720000021", "t5 要删除的");
		final ThemeDetailActivity screen = open(tid);
		// The author was logged in last by `theme`, so index 2 here is delete and opens a
		// confirmation.
		more(screen, 2);
		Dialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除此内容？", ((TextView) confirm.findViewById(R.id.my_dialog_title)).getText().toString());
		confirm.findViewById(R.id.ok).performClick();
		Backend.await(screen::isFinishing);
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		// After the delete, the screen finishes with result code 2.
		assertEquals(2, shadowOf(screen).getResultCode());

		// `open` returns here only because its wait also ends when the screen is finishing.
		ThemeDetailActivity again = open(tid);
		assertTrue(again.isFinishing());
		assertEquals("该帖子不存在或已被删除", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void picturesAuthorAndPraisersOpenTheirScreens() throws Exception {
		String author = Backend.loginAs(app(), "13720000021", 1);
		String tid = theme("13720000021", "t5 看图");
		Backend.post("MemberCenter/setThreadPraiseInsert", "uid", Backend.loginAs(app(), "13720000025", 1), "tid", tid,
				"tuid", author, "tab", "YesPraise");
		ThemeDetailActivity screen = open(tid);

		AdapterView<?> pictures = (AdapterView<?>) screen.findViewById(R.id.imageGrid);
		// Tapping picture position 1 opens the browser on the full list of 2 pictures at position
		// 1.
		pictures.performItemClick(null, 1, 1);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(ImageListBrowseActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getStringArrayListExtra("list").size());
		assertEquals(1, next.getIntExtra("position", -1));

		screen.findViewById(R.id.avatar).performClick();
		next = shadowOf(screen).getNextStartedActivity();
		assertEquals(UserDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(author, next.getStringExtra("uid"));

		AdapterView<?> praisers = (AdapterView<?>) screen.findViewById(R.id.praiseGrid);
		// Tapping any praiser opens the all-praise screen for the theme, not a user's screen.
		praisers.performItemClick(null, 0, 0);
		next = shadowOf(screen).getNextStartedActivity();
		assertEquals(AllPraiseActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(tid, next.getStringExtra("tid"));
	}

	/** Floors come 30 a page: the end of the list appends the next page; pull-down shows the first page again. */
	@Test
	public void floorsPageAtTheEndAndPullDownStartsOver() throws Exception {
		String tid = theme("13720000026", "t5 很多楼");
		String uid = Backend.loginAs(app(), "13720000027", 1);
		// 31 floors: a first page of 30 and a second page of 1.
		for (int i = 1; i <= 31; i++) {
			Backend.post("Group/setPostInsert", "uid", uid, "tid", tid, "siteid", "1", "content", "t5 第" + i + "层");
		}
		final ThemeDetailActivity screen = open(tid);
		final ListView list = list(screen);
		assertEquals(30, Rows.of(list).size());
		Rows.scrollToEnd(list);
		Backend.await(() -> Rows.of(list).size() == 31);
		assertTrue(Rows.text(list).trim().endsWith(Rows.text(Rows.with(list, "t5 第31层")).trim().replace('\n', ' ')));
		// the last page is in: the end of the list asks for nothing more
		Rows.scrollToEnd(list);
		// Gives any stray request time to reach the server log. Only one paged request for this
		// theme carries an addtime cursor: the one that fetched the 31st floor.
		Thread.sleep(300);
		assertEquals(1, ThemeDetailWebActivityTest.logged("getThreadContentPostList -> 100", "tid=" + tid + ",", "addtime="));
		((PullToRefreshListView) list).setRefreshing();
		Backend.await(() -> !((PullToRefreshListView) list).isRefreshing());
		assertEquals(30, Rows.of(list).size());
		// Counts occurrences by splitting with limit -1, which keeps trailing empties. A text
		// holding "t5 第1层" once splits into 2 parts, giving 1, so the first page was replaced, not
		// appended.
		assertEquals(1, Rows.text(list).split("t5 第1层", -1).length - 1);
	}

	/** A thread of an activity shows the writer's activity pictures once, also after a pull-down. */
	@Test
	public void activityThreadShowsItsPicturesOnceAfterPullDown() throws Exception {
		String uid = Backend.loginAs(app(), "13720000028", 1);
		// An activity thread is posted with one picture.
		String tid = Backend.post("Group/setThreadInsert", "uid", uid, "atpid", "1", "tab", "activity", "siteid", "1",
				"content", "t5 活动帖", "images", "[\"seed/bg.png\"]").getJSONObject("Data").getString("tid");
		final ThemeDetailActivity screen = open(tid);
		final ViewGroup pictures = (ViewGroup) screen.findViewById(R.id.lay_show_pic);
		// The picture count before the pull-down is kept to compare with the count after it.
		final int shown = pictures.getChildCount();
		assertTrue(shown > 0);
		final PullToRefreshListView list = (PullToRefreshListView) list(screen);
		list.setRefreshing();
		Backend.await(() -> !list.isRefreshing());
		assertEquals(shown, pictures.getChildCount());
	}

	/** A reply with a picture: the picture goes up first, then the reply carries its address. */
	@Test
	public void replyWithAPictureUploadsItFirst() throws Exception {
		String tid = theme("13720000021", "t5 回复带图");
		Backend.loginAs(app(), "13720000029", 1);
		final ThemeDetailActivity screen = open(tid);
		screen.findViewById(R.id.btn_picture).performClick();
		Intent album = shadowOf(screen).getNextStartedActivity();
		assertEquals(PhoneAlbumActivity.class.getName(), album.getComponent().getClassName());
		java.util.ArrayList<String> picked = new java.util.ArrayList<String>();
		picked.add(PublishTopicActivityTest.picture());
		// Returns result code 2 from the album, carrying the chosen picture paths under
		// hasSelects, as if the user picked them.
		shadowOf(screen).receiveResult(album, 2, new Intent().putStringArrayListExtra("hasSelects", picked));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.real_picture_list).getVisibility());

		// Targets the theme so the reply with the picture becomes a new floor.
		screen.findViewById(R.id.lay_comment).performClick();
		send(screen, "t5 看我的图");
		final ListView list = list(screen);
		Backend.await(() -> Rows.with(list, "t5 看我的图") != null);
		assertEquals(View.VISIBLE, Rows.with(list, "t5 看我的图").findViewById(R.id.post_pictures).getVisibility());
		// The first entry of PostList is the only floor; one attachment shows the picture was
		// uploaded and linked to it.
		JSONObject floor = Backend.post("Group/getThreadContentPostList", "tid", tid).getJSONObject("Data")
				.getJSONArray("PostList").getJSONObject(0);
		assertEquals(1, floor.getJSONArray("Attachment").length());
	}
}
