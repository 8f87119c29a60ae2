/*
 * Checks RecommendNotifyActivity's tabs and pages against the list the server returns for today's
 * recommendations. tabs reads the tab strip's labels. shownList finds the fragment whose
 * "position" argument matches the pager's current item, and titles gathers the RecommendItem
 * titles from that page. The JSON overload of titles builds the expected list from server data:
 * every title for a null fid, or only those whose pid equals fid. This lets each tab be compared
 * with the server in order.
 */
package com.sylenex.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sylenex.Backend;
import com.sylenex.R;
import com.sylenex.bean.entity.RecommendItem;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Today's recommendations by category (tabs from the circle categories, 2036 per tab). */
@RunWith(RobolectricTestRunner.class)
public class RecommendNotifyActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private static List<String> tabs(RecommendNotifyActivity screen) {
		// The tab labels are the children of the tabs view's first child, and each one is cast to
		// TextView to read its text.
		ViewGroup strip = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.tabs)).getChildAt(0);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < strip.getChildCount(); i++) {
			names.add(((TextView) strip.getChildAt(i)).getText().toString());
		}
		return names;
	}

	/** The list of the page the pager shows. */
	private static ListView shownList(RecommendNotifyActivity screen) {
		int current = ((ViewPager) screen.findViewById(R.id.pager)).getCurrentItem();
		for (Fragment page : screen.getSupportFragmentManager().getFragments()) {
			// Pages whose view has not been created yet are skipped, so only the page actually
			// shown is returned.
			if (page.getArguments().getInt("position") == current && page.getView() != null) {
				return (ListView) page.getView().findViewById(R.id.recommend_listview);
			}
		}
		return null;
	}

	/** The titles the shown page lists. */
	private static List<String> titles(RecommendNotifyActivity screen) {
		ListView list = shownList(screen);
		List<String> titles = new ArrayList<String>();
		// A null list ends the loop at once and yields an empty list, so a wait using titles
		// simply retries.
		for (int j = 0; list != null && j < list.getAdapter().getCount(); j++) {
			// Only RecommendItem entries are kept, which drops any header or footer items the
			// adapter also counts.
			if (list.getAdapter().getItem(j) instanceof RecommendItem) {
				titles.add(((RecommendItem) list.getAdapter().getItem(j)).getTitle());
			}
		}
		return titles;
	}

	private static List<String> titles(JSONArray groups, String fid) throws Exception {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < groups.length(); i++) {
			JSONArray items = groups.getJSONObject(i).getJSONArray("lists");
			for (int j = 0; j < items.length(); j++) {
				// A null fid keeps every item. For example, fid "2" keeps only the items whose pid
				// is "2", in server order.
				if (fid == null || fid.equals(items.getJSONObject(j).getString("pid"))) {
					titles.add(items.getJSONObject(j).getString("title"));
				}
			}
		}
		return titles;
	}

	@Test
	public void tabsOfTheCategoriesListTheirRecommendations() throws Exception {
		Backend.loginAs(context, "13730000057", 1);
		final JSONArray all = Backend.post("MemberCenter/getTodayRecommendList", "siteid", "1", "pagesize", "20")
				.getJSONArray("Data");
		final RecommendNotifyActivity screen = Robolectric.buildActivity(RecommendNotifyActivity.class,
				new Intent(context, RecommendNotifyActivity.class).putExtra("personId", "TodayRecommend")).setup().get();
		// Waits for three tabs and for the first page to list exactly the server's titles in the
		// same order.
		Backend.await(() -> tabs(screen).size() == 3 && titles(screen).equals(titles(all, null)));
		assertEquals(List.of("全部", "生活", "兴趣"), tabs(screen));

		ListView list = shownList(screen);
		// The first real item sits right after the header views, so its adapter index equals the
		// header count.
		RecommendItem first = (RecommendItem) list.getAdapter().getItem(list.getHeaderViewsCount());
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(ThemeDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(first.getTid(), detail.getStringExtra("tid"));

		// Tapping the "兴趣" tab shows that category's recommendations.
		((ViewGroup) ((ViewGroup) screen.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(2).performClick();
		Backend.await(() -> titles(screen).equals(titles(all, "2")));
	}
}
