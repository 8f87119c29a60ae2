/*
 * Opens the main screen, waits for the square tab to finish loading, then switches to the discover
 * tab. It compares the first category row with the tool list the backend returns for the same
 * site. The fragments keep their root views in static fields, which the waits read, so setUp
 * clears them before each test.
 */
package com.sylenex.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylenex.Backend;
import com.sylenex.R;
import com.sylenex.WebViewActivity;
import com.sylenex.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The discover tab lists the tools by category; a tool opens its web page. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverFragmentTest {

	@Before
	public void setUp() throws Exception {
		// Cleared so that a view left over from an earlier test is not taken for this run's.
		MyInfoFragment.rootView = null;
		DiscoverFragment.rootView = null;
		MsgFragment.rootView = null;
		MyAttentionFragment.rootView = null;
		Backend.loginAs(RuntimeEnvironment.getApplication(), "13740001101", 1);
	}

	@Test
	public void toolsAreListedAndATapOpensItsPage() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The square tab's first load is awaited so that its reply does not land in a later test.
		Backend.await(() -> MyAttentionFragment.rootView.findViewById(R.id.loading_bar).getVisibility() == View.GONE);
		((FragmentTabHost) main.findViewById(R.id.tab_host)).setCurrentTabByTag("discover");
		// The tab builds its view only when shown, and its adapter is set once the tool reply is
		// in.
		Backend.await(() -> DiscoverFragment.rootView != null
				&& ((ListView) DiscoverFragment.rootView.findViewById(R.id.pull_refresh_listview)).getAdapter() != null);
		// Asks the backend directly for the same data, to get the expected name, tool count and
		// url.
		JSONObject category = Backend.post("MemberCenter/getDiscoveryTools", "siteid", "1").getJSONArray("Data").getJSONObject(0);
		JSONObject tool = category.getJSONArray("Tools").getJSONObject(1);
		ListView list = DiscoverFragment.rootView.findViewById(R.id.pull_refresh_listview);
		// Header rows come first, so the first category's row sits at the header count; getView
		// builds it fresh, without a layout pass.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals(category.getString("catename"), ((TextView) row.findViewById(R.id.tv_catname)).getText().toString());
		GridView grid = row.findViewById(R.id.gridView1);
		assertEquals(category.getJSONArray("Tools").length(), grid.getAdapter().getCount());
		// Clicks the second tool, matching index 1 of the tools array read above.
		grid.performItemClick(null, 1, 1);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(tool.getString("url"), next.getStringExtra("url"));
	}
}
