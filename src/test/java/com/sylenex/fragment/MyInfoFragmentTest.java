/*
 * Drives the my tab of MainActivity under Robolectric. setUp clears the static root views of all
 * four tab fragments and signs in a fixed user. myTab builds the main screen, waits out the
 * square's first load, switches to the my tab and waits until the tab shows the nickname with its
 * loading bar hidden. Each test compares the tab's texts and icons with what Backend.post returns,
 * or clicks a row and checks the intent started. The city, bindings and friends tests build the
 * next activity from that intent and carry on there. Several waits keep a late reply from reaching
 * a later test's views.
 */
package com.sylenex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylenex.Backend;
import com.sylenex.MyFriendsActivity;
import com.sylenex.MyInfoActivity;
import com.sylenex.R;
import com.sylenex.SwitchCityActivity;
import com.sylenex.WebViewActivity;
import com.sylenex.activity.AccountBoundActivity;
import com.sylenex.activity.MainActivity;
import com.sylenex.util.AppUtils;
import com.sylenex.widget.pullrefresh.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The my tab (counts, pull to refresh, binding icons), switching the city, the web rows, the friends page. */
@RunWith(RobolectricTestRunner.class)
public class MyInfoFragmentTest {

	private Context context;
	/**
	 * The user setUp logs in; the tests post and read as this uid unless they log in another user.
	 */
	private String uid;

	@Before
	public void setUp() throws Exception {
		// Each tab fragment has a static rootView. Clearing all four means the waits below can
		// only be met by views built in this test.
		MyInfoFragment.rootView = null;
		DiscoverFragment.rootView = null;
		MsgFragment.rootView = null;
		MyAttentionFragment.rootView = null;
		context = RuntimeEnvironment.getApplication();
		uid = Backend.loginAs(context, "13740000201", 1);
	}

	/** The main screen on its my tab, once the tab shows the user's data. */
	private ActivityController<MainActivity> myTab() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// The square tab loads first; its reply is awaited so that it does not land in a later test.
		Backend.await(() -> MyAttentionFragment.rootView.findViewById(R.id.loading_bar).getVisibility() == View.GONE);
		// Robolectric's TabHost keeps the tabs itself: choosing one is what a tap on its indicator does.
		((FragmentTabHost) main.get().findViewById(R.id.tab_host)).setCurrentTabByTag("my");
		// rootView stays null until the my tab has been created, so it is checked first. A
		// non-empty nickname together with a hidden loading bar means the index reply has been
		// applied.
		Backend.await(() -> MyInfoFragment.rootView != null
				&& text(R.id.poster).length() > 0 && MyInfoFragment.rootView.findViewById(R.id.loading_bar).getVisibility() == View.GONE);
		return main;
	}

	private static String text(int id) {
		// Only usable after myTab, because it reads from the my tab's static root view.
		return ((TextView) MyInfoFragment.rootView.findViewById(id)).getText().toString();
	}

	private JSONObject myIndex() throws Exception {
		// The backend's own index data for this uid, the values the tab's fields are compared
		// with.
		return Backend.post("MemberCenter/getMyIndexInfo", "uid", uid).getJSONObject("Data");
	}

	@Test
	public void myPageShowsTheUsersCounts() throws Exception {
		// Posted before both the direct index request and the tab's load, so both see the same
		// counts.
		Backend.post("Group/setThreadInsert", "uid", uid, "gid", "1", "content", "我的第一帖");
		JSONObject me = myIndex();
		myTab();
		assertEquals(me.getString("nickname"), text(R.id.poster));
		assertEquals("已获得积分：" + me.getString("integration"), text(R.id.jf_tv));
		assertEquals(me.getString("tnum"), text(R.id.zhuti_tv));
		assertEquals(me.getString("fnum"), text(R.id.pinlun_tv));
		assertEquals(me.getString("user_listen"), text(R.id.friends_tv));
		// The avatar from the index reply must also be what AppUtils.GetUserImage reads from the
		// stored settings.
		assertEquals(me.getString("avatar"), AppUtils.GetUserImage(context));
	}

	@Test
	public void commentCountIsTheNumberOfMyReplies() throws Exception {
		// A fresh phone gives a user with no earlier replies, so the count starts at zero. Logging
		// in also makes this user the one the tab loads.
		String me = Backend.loginAs(context, com.sylenex.activity.PhoneLoginActivityTest.newPhone(), 1);
		String tid = Backend.post("Group/setThreadInsert", "uid", me, "gid", "1", "content", "等回复的帖子").getJSONObject("Data").getString("tid");
		String pid = Backend.post("Group/setPostInsert", "uid", me, "tid", tid, "content", "第一条回复").getJSONObject("Data").getString("pid");
		// The second reply answers the first through pid. The expected "2" shows that a reply to a
		// reply is counted too.
		Backend.post("Group/setPostInsert", "uid", me, "tid", tid, "pid", pid, "content", "第二条回复");
		myTab();
		assertEquals("2", text(R.id.pinlun_tv));
	}

	@Test
	public void pullingDownReloadsTheCounts() throws Exception {
		myTab();
		// The thread count before one more thread is posted. After the pull it must be one higher;
		// for example "3" becomes "4".
		String before = text(R.id.zhuti_tv);
		Backend.post("Group/setThreadInsert", "uid", uid, "gid", "1", "content", "又一帖");
		com.sylenex.widget.pullrefresh.PullToRefreshScrollView scroll =
				MyInfoFragment.rootView.findViewById(R.id.ScrollView);
		// setRefreshing starts the pull-to-refresh as a drag would. isRefreshing turning false
		// means the reload has finished.
		scroll.setRefreshing();
		Backend.await(() -> !scroll.isRefreshing());
		assertEquals(String.valueOf(Integer.parseInt(before) + 1), text(R.id.zhuti_tv));
	}

	@Test
	public void switchingTheCityShowsTheNewCityOnReturn() throws Exception {
		ActivityController<MainActivity> main = myTab();
		MyInfoFragment.rootView.findViewById(R.id.select_city).performClick();
		Intent next = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(SwitchCityActivity.class.getName(), next.getComponent().getClassName());
		SwitchCityActivity cities = Robolectric.buildActivity(SwitchCityActivity.class, next).setup().get();
		GridView grid = cities.findViewById(R.id.city_gridview);
		Backend.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() >= 3);
		// The second city, at position 1, must set the stored site id to 2 and finish the city
		// screen at once.
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		assertTrue(cities.isFinishing());
		assertEquals(2, AppUtils.getSiteId(context));
		// Pausing and resuming is what coming back from the city screen does to the main screen.
		// After it the tab must show 上海.
		main.pause().resume();
		Backend.await(() -> "上海".equals(text(R.id.select_city_tv)));
		// The city change also reloads the square; its page lands here, not in the next test's square.
		PullToRefreshListView square = MyAttentionFragment.rootView.findViewById(R.id.pull_refresh_listview);
		Backend.await(() -> !square.isRefreshing());
	}

	@Test
	public void bindingIconsFollowTheBindings() throws Exception {
		// ctype 1 is the binding the QQ icon ivv2 follows. The openid is made from the uid, so
		// each user's is different.
		Backend.post("MemberCenter/setUserThirdPartyBinding", "uid", uid, "ctype", "1", "openid", "T7QQ" + uid, "tab", "YesBinding");
		ActivityController<MainActivity> main = myTab();
		ImageView qq = MyInfoFragment.rootView.findViewById(R.id.ivv2);
		// The icons change only after the bindings reply, so the QQ drawable's resource id is
		// awaited. WeChat, which has no binding, must stay weixin_un.
		Backend.await(() -> shadowOf(qq.getDrawable()).getCreatedFromResId() == R.drawable.geren_wode_zhanhaobanding_qq_on);
		assertEquals(R.drawable.geren_wode_zhanhaobanding_weixin_un,
				shadowOf(((ImageView) MyInfoFragment.rootView.findViewById(R.id.ivv3)).getDrawable()).getCreatedFromResId());
		// The bindings page, opened from the row, unbinds QQ; back on the tab the icon is off again.
		MyInfoFragment.rootView.findViewById(R.id.account_bind).performClick();
		Intent next = shadowOf(main.get()).getNextStartedActivity();
		// The row passes the current QQ state to the bindings page.
		assertTrue(next.getBooleanExtra("isQQBound", false));
		// Paused as on a device while the bindings page is in front, so that resume() below is a
		// real return.
		main.pause();
		AccountBoundActivity bindings = Robolectric.buildActivity(AccountBoundActivity.class, next).setup().get();
		TextView state = bindings.findViewById(R.id.tv_qq_state);
		Backend.await(() -> "已绑定".equals(state.getText().toString()));
		bindings.findViewById(R.id.rl_qq).performClick();
		// Confirms the unbind dialog with its OK button.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_ok).performClick();
		Backend.await(() -> "未绑定".equals(state.getText().toString()));
		bindings.findViewById(R.id.title_left_img).performClick();
		// The two activities were built separately, so the bindings page's result is handed to the
		// main screen by hand.
		shadowOf(main.get()).receiveResult(next, shadowOf(bindings).getResultCode(), null);
		// Resuming the main screen is what must bring the QQ icon back to qq_un.
		main.resume();
		Backend.await(() -> shadowOf(qq.getDrawable()).getCreatedFromResId() == R.drawable.geren_wode_zhanhaobanding_qq_un);
	}

	@Test
	public void privilegeServiceAndJoinRowsOpenTheirPages() throws Exception {
		ActivityController<MainActivity> main = myTab();
		// rows[i] must start WebViewActivity with urls[i]; the two arrays are kept in the same
		// order.
		int[] rows = {R.id.personal_level, R.id.rl_service_center, R.id.relativeLayout_join};
		String[] urls = {"http://apiq.service.example/privilege", "http://apiq.service.example/about/center",
				"http://apiq.service.example/about/joinus"};
		for (int i = 0; i < rows.length; i++) {
			MyInfoFragment.rootView.findViewById(rows[i]).performClick();
			Intent next = shadowOf(main.get()).getNextStartedActivity();
			assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(urls[i], next.getStringExtra("url"));
		}
	}

	/** The row of this name in the list of the friends page's shown tab, once that tab's first page is in. */
	private static View friend(MyFriendsActivity screen, String name) throws Exception {
		ViewPager pager = screen.findViewById(R.id.vp_list);
		// The pager's current item is used as an index into getFragments(), so the manager's list
		// must hold the pager's pages in page order.
		View page = screen.getSupportFragmentManager().getFragments().get(pager.getCurrentItem()).getView();
		ListView list = page.findViewById(R.id.pull_refresh_listview);
		Backend.await(() -> page.findViewById(R.id.loading_bar).getVisibility() == View.GONE && list.getAdapter() != null);
		// Only the rows laid out as children are searched, so a name below the visible rows gives
		// null, as if it were absent.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = list.getChildAt(i).findViewById(R.id.my_friends_name);
			if (text != null && name.equals(text.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void friendsShowWhomIFollowAndWhoFollowsMe() throws Exception {
		String followed = Backend.loginAs(context, "13740000202", 1);
		String fan = Backend.loginAs(context, "13740000203", 1);
		// The fan follows the main user (lid is the one followed); below, the main user follows
		// the other user.
		Backend.post("MemberCenter/setUserListenInsert", "uid", fan, "lid", uid, "tab", "YesListen");
		// Logging in the other two users changed the stored login, so the main user is logged in
		// again before the tab is built.
		Backend.loginAs(context, "13740000201", 1);
		Backend.post("MemberCenter/setUserListenInsert", "uid", uid, "lid", followed, "tab", "YesListen");
		ActivityController<MainActivity> main = myTab();
		MyInfoFragment.rootView.findViewById(R.id.friends_ll).performClick();
		Intent next = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(MyFriendsActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<MyFriendsActivity> friends = Robolectric.buildActivity(MyFriendsActivity.class, next).setup();
		MyFriendsActivity screen = friends.get();
		assertTrue(friend(screen, "用户0202") != null && friend(screen, "用户0203") == null);
		((ViewPager) screen.findViewById(R.id.vp_list)).setCurrentItem(1);
		View row = friend(screen, "用户0203");
		assertTrue(row != null && friend(screen, "用户0202") == null);
		ListView list = (ListView) row.getParent();
		// The position is taken from the found row itself, so the click is made on exactly that
		// row.
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, position);
		Intent user = shadowOf(screen).getNextStartedActivity();
		assertEquals(MyInfoActivity.class.getName(), user.getComponent().getClassName());
		assertEquals(fan, user.getStringExtra("uid"));
		// The friends screen is destroyed so that it does not outlive the test.
		friends.pause().stop().destroy();
	}
}
