/*
 * Robolectric tests of CommonWebViewActivity opened on a scan URL, each building its own screen
 * through open(). They reach the "androidjs" bridge and the web view client through the WebView's
 * shadow, then check started intents, loaded URLs and the share button. The page is never
 * rendered, so each behaviour is driven by calling the bridge or the client directly.
 */
package com.sylenex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.sylenex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The JS bridge on the page that a QR code or a make-friends link opens: its bridge's links, pages and share button. */
@RunWith(RobolectricTestRunner.class)
public class CommonWebViewActivityTest {

	/** Opens the scan page, as a QR code does. */
	private static CommonWebViewActivity open() {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), CommonWebViewActivity.class)
				.putExtra("webUrl", "http://w.lifeportal.example/scan");
		return Robolectric.buildActivity(CommonWebViewActivity.class, open).setup().get();
	}

	@Test
	public void bridgeOpensAUserLoadsAPageAndOffersSharing() {
		CommonWebViewActivity screen = open();
		WebView web = screen.findViewById(R.id.wv);
		AndroidJsBridge bridge = (AndroidJsBridge) shadowOf(web).getJavascriptInterface("androidjs");
		View share = screen.findViewById(R.id.title_right_img);
		// The share button starts hidden and is expected to appear only after the page has
		// provided share content.
		assertEquals(View.GONE, share.getVisibility());

		bridge.linkToUserInfo("1000");
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(UserDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1000", next.getStringExtra("uid"));

		bridge.linkToWebPage("http://w.lifeportal.example/scan/2");
		bridge.getShareContent("{\"url\":\"http://w.lifeportal.example/scan/2\",\"title\":\"扫一扫\",\"content\":\"好店\"}");
		// Idling the main looper runs whatever the two bridge calls posted, before the loaded URL
		// and the share button are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://w.lifeportal.example/scan/2", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, share.getVisibility());
	}

	@Test
	public void backArrowLeavesThePage() {
		CommonWebViewActivity screen = open();
		screen.findViewById(R.id.title_left_img).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aLinkToAnotherSiteOpensOutsideThePage() {
		CommonWebViewActivity screen = open();
		WebView web = screen.findViewById(R.id.wv);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://elsewhere.example/page");
		// The host differs from that of the scan page, so the view keeps its first URL and the
		// link leaves as an ACTION_VIEW intent.
		assertEquals("http://w.lifeportal.example/scan", shadowOf(web).getLastLoadedUrl());
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertEquals("http://elsewhere.example/page", next.getDataString());
	}
}
