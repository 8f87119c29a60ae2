/*
 * Tests SwitchCityActivity both after a first login (with the "isLogin" extra) and when used later
 * to change city. newUser creates a phone user through the code login and stores its uid as the
 * login screens would, then open waits for the city grid to fill from the server. tapCity finds a
 * city by its shown name and clicks that position. The tests check the saved site id, name and
 * pinyin, the "city_changed" broadcast, and whether MainActivity is started. reset clears the
 * static root views of the main screen's tab fragments before every test, so a MainActivity built
 * here creates its tabs afresh.
 */
package com.sylenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.sylenex.activity.MainActivity;
import com.sylenex.activity.PhoneLoginActivityTest;
import com.sylenex.fragment.DiscoverFragment;
import com.sylenex.fragment.MsgFragment;
import com.sylenex.fragment.MyAttentionFragment;
import com.sylenex.fragment.MyInfoFragment;
import com.sylenex.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The city after a code-120 login (SwitchCityActivity with isLogin goes on to MainActivity). */
@RunWith(RobolectricTestRunner.class)
public class SwitchCityActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** The main screen's tabs keep their views in statics; a started program has none yet. */
	@Before
	public void reset() {
		MyAttentionFragment.rootView = null;
		MsgFragment.rootView = null;
		DiscoverFragment.rootView = null;
		MyInfoFragment.rootView = null;
	}

	/** A new user logged in by phone (code 120, no city yet), stored on the device as the login screens do. */
	private String newUser() throws Exception {
		// A fresh number gives a user with no city yet, which these tests need for a code-120
		// login.
		String phone = PhoneLoginActivityTest.newPhone();
		Backend.post("Login/getTestGetCode", "mobile", phone);
		// The code sent by Login/getTestGetCode is read back through Backend.lastCode and used to
		// log in.
		String uid = Backend.post("Login/getLogin", "mobile", phone, "auth_code", Backend.lastCode(phone))
				.getJSONObject("Data").getString("uid");
		AppUtils.setUid(context, uid);
		return uid;
	}

	/** Opens the city list and waits for the cities from MemberCenter/getSite. */
	private static SwitchCityActivity open(boolean isLogin) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SwitchCityActivity.class);
		if (isLogin) {
			intent.putExtra("isLogin", true);
		}
		SwitchCityActivity screen = Robolectric.buildActivity(SwitchCityActivity.class, intent).setup().get();
		GridView grid = (GridView) screen.findViewById(R.id.city_gridview);
		// The adapter is set only once the cities have arrived, so the wait checks both that it
		// exists and that it is not empty.
		Backend.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		return screen;
	}

	private static void tapCity(SwitchCityActivity screen, String name) {
		GridView grid = (GridView) screen.findViewById(R.id.city_gridview);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Each item view is built through the adapter, so the city can be found even when its
			// row is not laid out on screen.
			TextView city = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.city_textview);
			if (name.equals(city.getText().toString())) {
				// Passes the found position as both position and id.
				grid.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no city " + name);
	}

	@Test
	public void cityPickedAfterLoginIsKeptAndGoesOnToMain() throws Exception {
		String uid = newUser();
		SwitchCityActivity screen = open(true);
		tapCity(screen, "上海");
		// Shanghai is saved with site id 2, its name and its pinyin.
		assertEquals(2, AppUtils.getSiteId(context));
		assertEquals("上海", AppUtils.getSiteName(context));
		assertEquals("shanghai", AppUtils.getSitePY(context));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "city_changed".equals(i.getAction())));
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// After a login the screen opens MainActivity and finishes itself.
		assertTrue(screen.isFinishing());

		// The main screen's requests carry the city, and the server keeps it for the next login.
		Robolectric.buildActivity(MainActivity.class, next).setup();
		// Waits until the server's user record shows site 2, which the main screen's requests are
		// expected to have stored.
		Backend.await(() -> "2".equals(Backend.post("MemberCenter/getUserBaseInfo", "uid", uid)
				.getJSONObject("Data").getString("siteid")));
	}

	@Test
	public void confirmWithoutATapTakesTheFirstCity() throws Exception {
		newUser();
		SwitchCityActivity screen = open(true);
		// Confirming without a tap takes the first city in the list, which is site 1.
		screen.findViewById(R.id.right).performClick();
		assertEquals(1, AppUtils.getSiteId(context));
		assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void switchingCityLaterDoesNotStartMainAgain() throws Exception {
		Backend.loginAs(context, "13700000040", 1);
		SwitchCityActivity screen = open(false);
		tapCity(screen, "广州");
		assertEquals(3, AppUtils.getSiteId(context));
		// Without "isLogin" the screen only saves the new city, site 3 for Guangzhou, and finishes
		// without starting MainActivity.
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertTrue(screen.isFinishing());
	}
}
