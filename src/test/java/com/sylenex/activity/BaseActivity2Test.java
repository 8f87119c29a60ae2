/*
 * Checks BaseActivity2's request and callback contract against the server, plus its local quota of
 * verification codes. Screen subclasses it only to record what each callback received, and send
 * builds one, fires a request and polls until a reply lands. The request ids used are 1001 to ask
 * for a code, 1004 to log in, and 2001 for the four-argument form. The quota tests need no server:
 * they count calls of checkCodeTimes and setCodeTimeLast against values kept in spUtil.
 */
package com.sylenex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.sylenex.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** The request contract of BaseActivity2 against the backend stand-in, and its verification-code quota. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivity2Test {

	/** Records the replies a screen gets. */
	public static class Screen extends BaseActivity2 {
		/**
		 * -100 means no reply yet; send waits until any reply code replaces it.
		 */
		int code = -100;
		String msg;
		String data;
		/**
		 * Boxed, so null tells that the five-argument callback has not run.
		 */
		Boolean flag;

		@Override
		public void onDataAcquiredSuccess(int what, int code, String msg, String data) {
			this.code = code;
			this.msg = msg;
			this.data = data;
		}

		@Override
		public void onDataAcquiredSuccess(int what, int code, String msg, String data, boolean isRefresh) {
			// Delegating records code, msg and data as well, before the refresh flag is kept.
			onDataAcquiredSuccess(what, code, msg, data);
			flag = isRefresh;
		}
	}

	private Screen send(int what, Map<String, String> params) throws Exception {
		final Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		screen.getDataFromServer(what, params, false);
		Backend.await(() -> screen.code != -100);
		return screen;
	}

	private static Map<String, String> phone(String mobile) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		return params;
	}

	@Test
	public void codeFromTheServerLogsIn() throws Exception {
		// 100 is the success code for asking a code.
		assertEquals(100, send(1001, phone("13900000001")).code);
		Map<String, String> login = phone("13900000001");
		// Backend.lastCode returns the code the server made for this number, so the login below is
		// correct.
		login.put("auth_code", Backend.lastCode("13900000001"));
		Screen screen = send(1004, login);
		// A new user has no city yet: 120, with the user in Data.
		assertEquals(120, screen.code);
		assertFalse(new JSONObject(screen.data).getString("uid").isEmpty());
	}

	@Test
	public void wrongCodeReachesTheCallbackWithItsMessage() throws Exception {
		send(1001, phone("13900000002"));
		Map<String, String> login = phone("13900000002");
		// Chooses whichever of the two fixed codes differs from the real one, so the code sent is
		// always wrong.
		login.put("auth_code", "000000".equals(Backend.lastCode("13900000002")) ? "111111" : "000000");
		Screen screen = send(1004, login);
		assertNotEquals(100, screen.code);
		assertEquals("验证码错误", screen.msg);
	}

	@Test
	public void fourArgumentRequestGetsItsRefreshFlagBack() throws Exception {
		final Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		// The last argument comes back as isRefresh, and flag stays null until the five-argument
		// callback runs.
		screen.getDataFromServer(2001, new HashMap<String, String>(), true, false);
		Backend.await(() -> screen.flag != null);
		assertEquals(100, screen.code);
		assertFalse(screen.flag);
	}

	@Test
	public void verificationCodesStopAtTheDailyAllowance() {
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		int sent = 0;
		// The cap of 100 stops the loop in case checkCodeTimes never refuses.
		while (screen.checkCodeTimes() && sent < 100) {
			screen.setCodeTimeLast();
			sent++;
		}
		// Without a stored allowance, ten codes are allowed before checkCodeTimes answers false.
		assertEquals(10, sent);
		assertFalse(screen.checkCodeTimes());
	}

	@Test
	public void allowanceFromTheServerReplacesTheDefault() {
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		// dayCode holds the allowance, so 1 permits exactly one code.
		screen.spUtil.setIntPreference("dayCode", 1);
		assertTrue(screen.checkCodeTimes());
		screen.setCodeTimeLast();
		assertFalse(screen.checkCodeTimes());
	}

	@Test
	public void firstCodeOfANewPeriodStartsIt() {
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		// The period is made to start 21 hours earlier, with dayCode at 10; setCodeTimeLast must
		// then move dayCodeTime up to the present.
		long dayAgo = System.currentTimeMillis() - 21 * 60 * 60 * 1000L;
		screen.spUtil.setLongPreference("dayCodeTime", dayAgo);
		screen.spUtil.setIntPreference("dayCode", 10);
		screen.setCodeTimeLast();
		// Else the splash would renew the allowance at every start from now on.
		assertTrue(screen.spUtil.getLongPreferenceByParamName("dayCodeTime") > dayAgo);
	}
}
