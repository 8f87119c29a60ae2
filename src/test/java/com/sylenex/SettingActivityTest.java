/*
 * Tests SettingActivity and FeedBackActivity against the backend after setUp signs in a user for
 * every test. The version check disables its row until the answer arrives, so the tests wait on
 * the row being enabled again before reading toasts or dialogs. An older installed version is
 * simulated by editing the package info before the screen is built, and the update path is
 * followed through UpdataService into the DownloadManager shadow. The cache test writes a file
 * into the cache directory before opening the screen, so the size shown at start includes it.
 */
package com.sylenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.sylenex.activity.LoginActivity;
import com.sylenex.service.UpdataService;
import com.sylenex.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The settings page (version check, cache, feedback, log out) and the feedback rules. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// Each test starts signed in, and the log-out test checks what that sign-in leaves behind.
		Backend.loginAs(context, "13740000101", 1);
	}

	private static SettingActivity settings() {
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	@Test
	public void versionCheckSaysThisIsTheNewest() throws Exception {
		SettingActivity screen = settings();
		screen.findViewById(R.id.version_rl).performClick();
		// The row is disabled while the check is running, which keeps a second tap from starting
		// another request.
		assertFalse(screen.findViewById(R.id.version_rl).isEnabled());
		Backend.await(() -> screen.findViewById(R.id.version_rl).isEnabled());
		assertEquals("当前已经是最新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anOlderAppIsOfferedTheNewVersion() throws Exception {
		// The package info has to be changed before the screen is built, because the screen shows
		// the version name it reads when it is created.
		PackageInfo installed = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
		installed.versionName = "0.9";
		SettingActivity screen = settings();
		assertEquals("0.9", ((TextView) screen.findViewById(R.id.version)).getText().toString());
		screen.findViewById(R.id.version_rl).performClick();
		Backend.await(() -> screen.findViewById(R.id.version_rl).isEnabled());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否下载更新？", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
		// Confirming the dialog starts UpdataService with the download address from
		// MemberCenter/getVersionCheck and shows the background-download toast.
		dialog.findViewById(R.id.tv_sure).performClick();
		Intent download = shadowOf(screen).getNextStartedService();
		assertEquals(UpdataService.class.getName(), download.getComponent().getClassName());
		assertEquals(Backend.post("MemberCenter/getVersionCheck").getJSONObject("Data").getString("url"), download.getStringExtra("url"));
		assertEquals("正在后台下载新版本", ShadowToast.getTextOfLatestToast());
		// The service hands that address to the download manager.
		Robolectric.buildService(UpdataService.class, download).create().startCommand(0, 1);
		// Request 0 is the first request enqueued with the shadow DownloadManager; its URI must be
		// the address passed in the intent.
		DownloadManager.Request request = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0);
		assertEquals(download.getStringExtra("url"), shadowOf(request).getUri().toString());
	}

	@Test
	public void clearingTheCacheEmptiesItAndShowsTheNewSize() throws Exception {
		File dir = new File(context.getCacheDir(), "images");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "a.jpg"))) {
			// 3 × 1024 × 1024 = 3,145,728 bytes of zeros, which the screen shows as 3.00MB,
			// counting in units of 1024.
			out.write(new byte[3 * 1024 * 1024]);
		}
		SettingActivity screen = settings();
		TextView size = screen.findViewById(R.id.del_cache);
		assertEquals("3.00MB", size.getText().toString());
		screen.findViewById(R.id.del_cache_rl).performClick();
		// Clearing deletes the file and shows the emptied cache as 0.0KB, in a different format
		// from the 3.00MB shown before.
		assertEquals("0.0KB", size.getText().toString());
		assertFalse(new File(dir, "a.jpg").exists());
	}

	@Test
	public void feedbackIsSentFromTheSettingsPage() throws Exception {
		SettingActivity settings = settings();
		settings.findViewById(R.id.feedback_layout).performClick();
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(FeedBackActivity.class.getName(), next.getComponent().getClassName());
		FeedBackActivity screen = Robolectric.buildActivity(FeedBackActivity.class, next).setup().get();
		((EditText) screen.findViewById(R.id.editText_theme)).setText("闪退");
		((EditText) screen.findViewById(R.id.editText_content)).setText("打开圈子时闪退");
		screen.findViewById(R.id.textview_sendfeed).performClick();
		// Waits for the screen to finish after the server accepts the feedback, then checks the
		// success toast.
		Backend.await(screen::isFinishing);
		assertEquals("发送反馈信息成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackWithoutThemeOrContentIsRefused() throws Exception {
		// Built without an intent, straight from the screen's own checks.
		FeedBackActivity screen = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		// With both fields empty, the theme is checked first.
		screen.findViewById(R.id.textview_sendfeed).performClick();
		assertEquals("请填写主题内容", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.editText_theme)).setText("建议");
		screen.findViewById(R.id.textview_sendfeed).performClick();
		assertEquals("请填写建议内容", ShadowToast.getTextOfLatestToast());
		// Blank content passes the screen's check; the server refuses it (200) and the screen stays.
		((EditText) screen.findViewById(R.id.editText_content)).setText("   ");
		screen.findViewById(R.id.textview_sendfeed).performClick();
		// The failure toast comes from the server's answer, so the test waits for it rather than
		// reading it at once.
		Backend.await(() -> "发送反馈信息失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isFinishing());
	}

	@Test
	public void logOutForgetsTheUserAndOpensTheLoginPage() {
		SettingActivity screen = settings();
		screen.findViewById(R.id.user_logout).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// Nothing of the logged-out user stays behind the login page (CLEAR_TASK acts only with NEW_TASK).
		int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
		// Masks out other flags so only the two required ones are compared.
		assertEquals(flags, next.getFlags() & flags);
		// After log-out there is no uid and no nickname, and the site id is back to 1.
		assertNull(AppUtils.getUid(context));
		assertTrue(AppUtils.getNickName(context).isEmpty());
		assertEquals(1, AppUtils.getSiteId(context));
	}
}
