/*
 * Checks that Util and AppUtils read and write the same stored values, so whatever one sets the
 * other gets. AppUtils.loginOut must clear the uid and the stored IMEI while keeping the site
 * name.
 */
package com.sylenex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stored login, site and city that the old (Util) and new (AppUtils) screens share. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void oldAndNewScreensShareOneLogin() {
		AppUtils.setUid(context, "1001");
		Util.setNickName(context, "小明");
		Util.setSiteId(context, 2);
		assertEquals("1001", Util.getUid(context));
		assertEquals("小明", AppUtils.getNickName(context));
		assertEquals(2, AppUtils.getSiteId(context));
		// Both IMEI getters must agree, whatever value the device gives.
		assertEquals(AppUtils.getIMEI(context), Util.getXMLImei(context));
	}

	@Test
	public void logOutForgetsTheUserButKeepsTheCity() {
		Util.setUid(context, "1002");
		AppUtils.setSiteName(context, "北京");
		AppUtils.loginOut(context);
		assertNull(Util.getUid(context));
		assertEquals("", AppUtils.getXMLImei(context));
		assertEquals("北京", Util.getSiteName(context));
	}
}
