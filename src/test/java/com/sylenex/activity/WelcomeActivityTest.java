/*
 * Drives the splash screen on Robolectric's paused main looper, where time moves only when a test
 * advances it, so the timings are exact. Each test seeds the shared preferences file the app
 * reads, launches the splash as the launcher would, and waits for the start-up reply to be written
 * back. It then advances the clock to see where the timer leads. The cached start-image JSON
 * decides whether the skip button and a tappable image appear, and the code-allowance counters in
 * the same file are checked around each launch.
 */
package com.sylenex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.sylenex.Backend;
import com.sylenex.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** The splash (request 2005), its timer, skip button, start image and where it goes on to. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * The file the splash reads the login and cached start images from and writes them back to;
	 * tests edit it with commit, so the values are in place before the launch.
	 */
	private SharedPreferences account() {
		return context.getSharedPreferences("myaccount", Context.MODE_PRIVATE);
	}

	/** Starts the splash as the launcher does and waits for its 2005 reply (kept for the next launch). */
	private WelcomeActivity launch() throws Exception {
		WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		// The wait ends only once the stored reply contains the daily-code field, which the lists
		// built by startImages lack, so a seeded cache cannot end it early.
		Backend.await(() -> account().getString("appStartImg", "").contains("getAppDaysCodeNum"));
		return splash;
	}

	private static void waitSeconds(double seconds) {
		// Runs everything due on the main looper up to the new time; the cast truncates, so 4.9
		// seconds becomes 4900 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
	}

	/** A start-image list as 2005 sends it, with one image live now. */
	private static String startImages(int ctype, String url) throws Exception {
		// Times are in seconds, so the image is live from an hour ago until an hour from now.
		long now = System.currentTimeMillis() / 1000;
		JSONObject image = new JSONObject().put("androidimg", "http://img.lifeportal.example/seed/v1.png")
				.put("starttime", now - 3600).put("endtime", now + 3600).put("ctype", ctype).put("url", url);
		return new JSONObject().put("getAppStartImg", new JSONArray().put(image)).toString();
	}

	@Test
	public void nobodyLoggedInGoesToLoginAfterFiveSeconds() throws Exception {
		WelcomeActivity splash = launch();
		// With no live start image cached, the skip button stays hidden.
		assertEquals(View.GONE, splash.findViewById(R.id.skipButton).getVisibility());
		// Just short of five seconds nothing has started; another 0.2 takes the clock to 5.1
		// seconds, past the timer.
		waitSeconds(4.9);
		assertNull(shadowOf(splash).getNextStartedActivity());
		waitSeconds(0.2);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void loggedInUserGoesToMain() throws Exception {
		Backend.loginAs(context, "13700000001", 1);
		WelcomeActivity splash = launch();
		waitSeconds(5);
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void linkToAnUnknownPageGoesToMain() throws Exception {
		Backend.loginAs(context, "13700000001", 1);
		DeepLink.follow("NoSuchPage", "1", MainActivity.class);
	}

	@Test
	public void loginStoredOnAnotherDeviceStaysOnTheSplash() throws Exception {
		Backend.loginAs(context, "13700000001", 1);
		// A stored login device id that is not this device's must keep the splash in place:
		// nothing starts even after six seconds, and the screen does not finish.
		account().edit().putString("login_imei", "864000000000001").commit();
		WelcomeActivity splash = launch();
		waitSeconds(6);
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(splash.isFinishing());
	}

	@Test
	public void cachedStartImageShowsSkipWhichLeavesAtOnce() throws Exception {
		Backend.loginAs(context, "13700000001", 1);
		account().edit().putString("appStartImg", startImages(1, "101")).commit();
		WelcomeActivity splash = launch();
		View skip = splash.findViewById(R.id.skipButton);
		assertEquals(View.VISIBLE, skip.getVisibility());
		// Skipping starts the main screen at once, without waiting for the timer.
		skip.performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		// The timer was removed: nothing starts a second time.
		waitSeconds(6);
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void tapOnAWebStartImageOpensItsPage() throws Exception {
		Backend.loginAs(context, "13700000001", 1);
		// With ctype 0 the url is a web address, which the tap hands on as the webUrl extra.
		account().edit().putString("appStartImg", startImages(0, "http://w.lifeportal.example/sign")).commit();
		WelcomeActivity splash = launch();
		splash.findViewById(R.id.splashImage).performClick();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(CommonWebViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("http://w.lifeportal.example/sign", next.getStringExtra("webUrl"));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void secondLaunchShowsTheCitysStartImageWhoseTapOpensItsPage() throws Exception {
		Backend.loginAs(context, "13700000001", 1);
		// The first launch only fills the cache from the server; the second launch is the one that
		// shows its start image.
		launch();
		WelcomeActivity splash = launch();
		ImageView image = splash.findViewById(R.id.splashImage);
		assertEquals(View.VISIBLE, splash.findViewById(R.id.skipButton).getVisibility());
		// The image arrives asynchronously, so the tap waits until a drawable is set.
		Backend.await(() -> image.getDrawable() != null);
		image.performClick();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(CommonWebViewActivity.class.getName(), next.getComponent().getClassName());
		// Fetches the page the tap points to and checks that it is the city's page.
		try (InputStream page = new URL(next.getStringExtra("webUrl")).openStream()) {
			assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("北京"));
		}
	}

	@Test
	public void startImageOutOfItsTimeIsNotShown() throws Exception {
		Backend.loginAs(context, "13700000001", 1);
		long now = System.currentTimeMillis() / 1000;
		// Both bounds lie in the past, so the image ended an hour ago; the skip button stays
		// hidden and a tap starts nothing.
		JSONObject old = new JSONObject().put("androidimg", "http://img.lifeportal.example/seed/v1.png")
				.put("starttime", now - 7200).put("endtime", now - 3600).put("ctype", 1).put("url", "101");
		account().edit().putString("appStartImg",
				new JSONObject().put("getAppStartImg", new JSONArray().put(old)).toString()).commit();
		WelcomeActivity splash = launch();
		assertEquals(View.GONE, splash.findViewById(R.id.skipButton).getVisibility());
		splash.findViewById(R.id.splashImage).performClick();
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void startImagesFromTheServerAreKeptForTheNextLaunch() throws Exception {
		// Launches without signing in; the reply is cached whole under appStartImg.
		launch();
		JSONObject cached = new JSONObject(account().getString("appStartImg", ""));
		assertTrue(cached.has("getAppStartImg"));
		// A fresh allowance reads 10 once the reply is stored.
		assertEquals(10, account().getInt("dayCode", 0));
	}

	@Test
	public void usedUpCodeAllowanceComesBackOnlyAfterTwentyHours() throws Exception {
		long hour = 3600 * 1000L;
		// A used-up allowance stamped one hour ago.
		account().edit().putInt("dayCode", 0).putLong("dayCodeTime", System.currentTimeMillis() - hour).commit();
		launch();
		// Still zero: one hour is not enough for it to come back.
		assertEquals(0, account().getInt("dayCode", -1));
		// The cache is blanked so the next launch's wait needs a new reply, and the stamp is moved
		// back 21 hours, past the twenty hours the test names.
		account().edit().putString("appStartImg", "").putLong("dayCodeTime", System.currentTimeMillis() - 21 * hour).commit();
		launch();
		assertEquals(10, account().getInt("dayCode", -1));
	}
}
