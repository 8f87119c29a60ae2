/*
 * Checks under Robolectric that the make-friend screen for a freshly logged-in user loads its
 * city's list page into the WebView, titles itself after the city and stores the city's pinyin. It
 * then calls the WebView client's shouldOverrideUrlLoading by hand to show how links are routed. A
 * link that only adds a query to the list loads in the same WebView. A deeper path is handed to
 * CommonWebViewActivity in the webUrl extra. Loading finishes after setup returns, so the test
 * waits on the backend helper before asserting.
 */
package com.sylenex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.sylenex.Backend;
import com.sylenex.R;
import com.sylenex.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The city's make-friends page; with no stored pinyin the city comes from the 2001 list first. */
@RunWith(RobolectricTestRunner.class)
public class MakeFriendActivityTest {

	@Test
	public void cityPageLoadsAndOnlyOtherPagesOpenAWebScreen() throws Exception {
		Backend.loginAs(RuntimeEnvironment.getApplication(), "13720000141", 2);
		final MakeFriendActivity screen = Robolectric.buildActivity(MakeFriendActivity.class).setup().get();
		final WebView web = screen.findViewById(R.id.wv_make_friend);
		// The URL is loaded after setup returns, so the test polls the shadow's last loaded URL
		// instead of reading it once.
		Backend.await(() -> "https://m.portal.example/shanghai/jiaoyou".equals(shadowOf(web).getLastLoadedUrl()));
		assertEquals("上海交友", ((TextView) screen.findViewById(R.id.title_text)).getText().toString());
		assertEquals("shanghai", AppUtils.getSitePY(screen));

		// a filter of the list stays in this page; a person's page opens in the web screen
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://m.portal.example/shanghai/jiaoyou?sex=2");
		assertEquals("https://m.portal.example/shanghai/jiaoyou?sex=2", shadowOf(web).getLastLoadedUrl());
		// getNextStartedActivity removes what it returns, so null here shows the query-only link
		// started no screen at all.
		assertNull(shadowOf(screen).getNextStartedActivity());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://m.portal.example/shanghai/jiaoyou/u/7");
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(CommonWebViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("https://m.portal.example/shanghai/jiaoyou/u/7", next.getStringExtra("webUrl"));
	}
}
