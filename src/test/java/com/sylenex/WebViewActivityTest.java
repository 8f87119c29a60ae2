/*
 * Robolectric tests of WebViewActivity's JavaScript bridge. Each test opens the screen on PAGE and
 * takes the object registered as "androidjs", then calls its methods directly. The checks read the
 * WebView's last loaded URL, where the activity answers either with a javascript: call or by
 * reloading PAGE with a result_code. Server state is checked through Backend posts, and the
 * outcome of paying is set through PayTask's test status.
 */
package com.sylenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.sylenex.wxapi.WXPayEntryActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The web page's JS bridge (the page itself does not load under Robolectric, so the test calls the bridge
 * as the page's script would): favourites, coupons, paying, and the links into the app.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	/**
	 * PAGE already has a query, so the tests expect the pay result appended with "&result_code=".
	 */
	private static final String PAGE = "http://w.lifeportal.example/coupon/1?from=app";
	private Context context;
	private String uid;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		uid = Backend.loginAs(context, "13740001201", 1);
	}

	@After
	public void tearDown() {
		// Resets the PayTask test status to 6001 after each test. That is the status under which
		// the first pay in payingReportsTheResultBackToThePage is expected to fail.
		PayTask.setResultStatusForTest("6001");
	}

	/** The page as the discover tab opens it, with its bridge. */
	private WebViewActivity screen;
	private WebView web;

	private WebViewActivity.WebAppInterface open() {
		screen = Robolectric.buildActivity(WebViewActivity.class,
				new Intent(context, WebViewActivity.class).putExtra("url", PAGE)).setup().get();
		web = screen.findViewById(R.id.webview);
		// Confirms the activity loaded the intent's url exactly as given.
		assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
		return (WebViewActivity.WebAppInterface) shadowOf(web).getJavascriptInterface("androidjs");
	}

	/**
	 * Scans the Data array for the id, comparing strings; tab picks the kind of favourite,
	 * "Thread" or "Coupon".
	 */
	private boolean inMyCollection(String tab, String id) throws Exception {
		JSONArray list = Backend.post("MemberCenter/getMyCollectList", "uid", uid, "tab", tab).getJSONArray("Data");
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getString("id").equals(id)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void favouriteAndUnfavouriteATheme() throws Exception {
		// Posts a thread in group 1 first, so there is a real tid to favourite.
		String tid = Backend.post("Group/setThreadInsert", "uid", uid, "gid", "1", "content", "网页里收藏")
				.getJSONObject("Data").getString("tid");
		WebViewActivity.WebAppInterface bridge = open();
		// The third argument is the current state: "false" adds the favourite and the page is told
		// 'Y'; "true" removes it and the page is told 'N'.
		bridge.favorite(tid, 1, "false");
		Backend.await(() -> "javascript:updateFavoriteUI('Y')".equals(shadowOf(web).getLastLoadedUrl()));
		assertTrue(inMyCollection("Thread", tid));
		bridge.favorite(tid, 1, "true");
		Backend.await(() -> "javascript:updateFavoriteUI('N')".equals(shadowOf(web).getLastLoadedUrl()));
		assertFalse(inMyCollection("Thread", tid));
	}

	@Test
	public void fetchedCouponShowsOnThePageAndInMyFavourites() throws Exception {
		WebViewActivity.WebAppInterface bridge = open();
		// The two ids passed in are echoed back in the page call the test waits for, '1','1'.
		bridge.fetchCoupon("1", "1");
		Backend.await(() -> "javascript:updateFetchCouponUI('1','1')".equals(shadowOf(web).getLastLoadedUrl()));
		assertTrue(inMyCollection("Coupon", "1"));
	}

	@Test
	public void payingReportsTheResultBackToThePage() throws Exception {
		WebViewActivity.WebAppInterface bridge = open();
		// The leading 3 takes the Alipay path here and the leading 1 the WeChat path in the next
		// test. The order number includes nanoTime so that each pay creates a new order.
		bridge.clickOrderAction("3:1:null", "11", "22", "1", "T7-" + System.nanoTime(), "美食店", "美食代金券");
		Backend.await(() -> (PAGE + "&result_code=fail").equals(shadowOf(web).getLastLoadedUrl()));
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		PayTask.setResultStatusForTest("9000");
		bridge.clickOrderAction("3:1:null", "11", "22", "1", "T7-" + System.nanoTime(), "美食店", "美食代金券");
		Backend.await(() -> (PAGE + "&result_code=success").equals(shadowOf(web).getLastLoadedUrl()));
		assertEquals("支付成功!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wechatPayAnswersUnpaidAndThePageReloadsWithFail() throws Exception {
		WebViewActivity.WebAppInterface bridge = open();
		bridge.clickOrderAction("1:1:null", "11", "22", "1", "T7-" + System.nanoTime(), "美食店", "美食代金券");
		Intent[] answer = new Intent[1];
		// The result is kept in an array because the lambda cannot assign a local variable; await
		// polls until an activity has been started.
		Backend.await(() -> (answer[0] = shadowOf(screen).getNextStartedActivity()) != null);
		assertEquals(WXPayEntryActivity.class.getName(), answer[0].getComponent().getClassName());
		// Building WXPayEntryActivity with the captured intent plays WeChat's callback; since
		// nothing was paid, PAGE is reloaded with result_code=fail.
		Robolectric.buildActivity(WXPayEntryActivity.class, answer[0]).setup();
		assertEquals(PAGE + "&result_code=fail", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void linksOpenTheThemeUserCircleAndChat() {
		WebViewActivity.WebAppInterface bridge = open();
		bridge.linkToThemeDetailNative("101", "0");
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("101", next.getStringExtra("tid"));
		bridge.linkToUserInfo(uid);
		next = shadowOf(screen).getNextStartedActivity();
		assertEquals(MyInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(uid, next.getStringExtra("uid"));
		bridge.linkToThemeList("2");
		next = shadowOf(screen).getNextStartedActivity();
		assertEquals(GroupActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("cId"));
		bridge.linkToChat("1000", "小编", "http://img.lifeportal.example/seed/avatar1000.png");
		next = shadowOf(screen).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("小编", next.getStringExtra("uname"));
	}

	@Test
	public void aLinkToAnotherSiteOpensOutsideTheBridgedPage() {
		open();
		// Same host, other path: the client loads it in the same view.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://w.lifeportal.example/coupon/2");
		assertEquals("http://w.lifeportal.example/coupon/2", shadowOf(web).getLastLoadedUrl());
		// A different host is not loaded, so the last loaded URL stays the same, and an
		// ACTION_VIEW intent for it is started instead.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://elsewhere.example/page");
		assertEquals("http://w.lifeportal.example/coupon/2", shadowOf(web).getLastLoadedUrl());
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertEquals("http://elsewhere.example/page", next.getDataString());
	}
}
