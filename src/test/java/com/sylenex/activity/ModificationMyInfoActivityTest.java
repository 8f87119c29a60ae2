/*
 * Exercises the profile edit screen against the backend helper, always opening it through open(),
 * which waits until the user's data has been filled in. Each test edits a field through its
 * dialog, then checks both the screen text and the server copy read back by profile(). The sex
 * change is also checked from a second user's MyInfoActivity. The birthday picker's starting date
 * is checked for a user with no birthday and for a saved one. The avatar test follows the album
 * Intent, the delayed upload and the result code the screen returns on back.
 */
package com.sylenex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylenex.Backend;
import com.sylenex.MyInfoActivity;
import com.sylenex.R;
import com.sylenex.util.AppUtils;
import com.sylenex.widget.DatePicker;

import org.json.JSONObject;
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
import java.time.Duration;
import java.util.Calendar;

/** Editing my sex, birthday and avatar, seen on the server and by another user; the birthday rules. */
@RunWith(RobolectricTestRunner.class)
public class ModificationMyInfoActivityTest {

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
	}

	/** The edit page as the my tab opens it, once it shows the user's data. */
	private static ModificationMyInfoActivity open() throws Exception {
		// Waiting for a non-empty tv_reg_time means later reads of the other fields see the loaded
		// profile, not the layout's initial text.
		ModificationMyInfoActivity screen = Robolectric.buildActivity(ModificationMyInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ModificationMyInfoActivity.class)).setup().get();
		Backend.await(() -> text(screen, R.id.tv_reg_time).length() > 0);
		return screen;
	}

	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the server's copy of a user through getUserBaseInfo and unwraps its Data object, so
	 * assertions see what was saved, not what a screen shows.
	 */
	private static JSONObject profile(String uid) throws Exception {
		return Backend.post("MemberCenter/getUserBaseInfo", "uid", uid).getJSONObject("Data");
	}

	/**
	 * ShadowAlertDialog returns only the most recent dialog, so this must be called right before
	 * the dialog is used.
	 */
	private static AlertDialog openBirthday(ModificationMyInfoActivity screen) {
		screen.findViewById(R.id.rl_birthday).performClick();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void sexAndBirthdayAreSavedAndShownToOthers() throws Exception {
		String uid = Backend.loginAs(context, "13740000401", 1);
		// Sex is forced to 1 first, so the screen starts at 男 whatever an earlier run left behind,
		// and the switch to 女 below is a real change.
		Backend.post("MemberCenter/setUserInfoUpdate", "uid", uid, "tab", "sex", "sex", "1");
		ModificationMyInfoActivity screen = open();
		assertEquals(uid, text(screen, R.id.tv_uid));
		assertEquals("男", text(screen, R.id.tv_sex));
		screen.findViewById(R.id.rl_sex).performClick();
		// Clicking tv_title in the sex dialog is what selects 女, as the wait below confirms.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_title).performClick();
		Backend.await(() -> "女".equals(text(screen, R.id.tv_sex)));
		assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
		AlertDialog dialog = openBirthday(screen);
		// In the birthday dialog the DatePicker has id wv_hour and the confirm view has id
		// wv_second.
		DatePicker picker = dialog.findViewById(R.id.wv_hour);
		picker.setYear(1990);
		picker.setMonth(2);
		picker.setDay(28);
		dialog.findViewById(R.id.wv_second).performClick();
		// The screen shows the date without zero padding, so 28 February 1990 reads 1990-2-28. The
		// server keeps year, month and day as separate strings.
		Backend.await(() -> "1990-2-28".equals(text(screen, R.id.tv_birthday)));
		JSONObject me = profile(uid);
		assertEquals("2", me.getString("sex"));
		assertEquals("1990", me.getString("age_y"));
		assertEquals("2", me.getString("age_m"));
		assertEquals("28", me.getString("age_d"));
		// Another user opening my page sees the new sex.
		Backend.loginAs(context, "13740000402", 1);
		MyInfoActivity other = Robolectric.buildActivity(MyInfoActivity.class,
				new Intent(context, MyInfoActivity.class).putExtra("uid", uid)).setup().get();
		ImageView sex = other.findViewById(R.id.sex);
		// The other user's screen sets its sex icon after its own request, so the test waits until
		// the drawable was created from myinfo_famale.
		Backend.await(() -> sex.getDrawable() != null
				&& shadowOf(sex.getDrawable()).getCreatedFromResId() == R.drawable.myinfo_famale);
	}

	@Test
	public void birthdayPickerStartsAtTheSavedDateOrTwentyFiveYearsBack() throws Exception {
		// A new user (the stand-in keeps its users between runs): no birthday yet.
		String uid = Backend.loginAs(context, "1374000" + (5000 + new java.util.Random().nextInt(5000)), 1);
		ModificationMyInfoActivity screen = open();
		assertEquals("", text(screen, R.id.tv_birthday));
		// No birthday yet: the picker starts 25 years before today, and confirming saves that day.
		Calendar today = Calendar.getInstance();
		// Only the year and month are predicted. Calendar months are zero-based, hence the +1, and
		// the day is left unmatched. For a current year Y in March, start is (Y-25)-3-.
		String start = (today.get(Calendar.YEAR) - 25) + "-" + (today.get(Calendar.MONTH) + 1) + "-";
		AlertDialog dialog = openBirthday(screen);
		DatePicker picker = dialog.findViewById(R.id.wv_hour);
		assertEquals(today.get(Calendar.YEAR) - 25, picker.getYear());
		dialog.findViewById(R.id.wv_second).performClick();
		Backend.await(() -> text(screen, R.id.tv_birthday).startsWith(start));
		// A saved birthday: the picker starts there, and confirming unchanged keeps it.
		Backend.post("MemberCenter/setUserInfoUpdate", "uid", uid, "tab", "date", "age_y", "1985", "age_m", "12", "age_d", "31");
		ModificationMyInfoActivity again = open();
		assertEquals("1985-12-31", text(again, R.id.tv_birthday));
		dialog = openBirthday(again);
		picker = dialog.findViewById(R.id.wv_hour);
		assertEquals(1985, picker.getYear());
		assertEquals(12, picker.getMonth());
		assertEquals(31, picker.getDay());
		dialog.findViewById(R.id.wv_second).performClick();
		// Confirming an unchanged date still ends in the success toast, which is awaited before
		// the field and the server copy are compared.
		Backend.await(() -> "修改成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1985-12-31", text(again, R.id.tv_birthday));
		JSONObject me = profile(uid);
		// The server's three parts are joined with hyphens to match the displayed form, here
		// 1985-12-31.
		assertEquals("1985-12-31", me.getString("age_y") + "-" + me.getString("age_m") + "-" + me.getString("age_d"));
	}

	@Test
	public void newAvatarIsUploadedSavedAndReported() throws Exception {
		String uid = Backend.loginAs(context, "13740000404", 1);
		// The old avatar URL is kept so the wait below can tell a new save from an unchanged
		// profile.
		String before = profile(uid).getString("avatar");
		ModificationMyInfoActivity screen = open();
		screen.findViewById(R.id.rl_avatar).performClick();
		Intent album = shadowOf(screen).getNextStartedActivity();
		assertEquals(PhoneAlbumActivity.class.getName(), album.getComponent().getClassName());
		// The album must be opened with openStyle 1; the default of 0 would show that the extra
		// was missing.
		assertEquals(1, album.getIntExtra("openStyle", 0));
		File picture = new File(context.getCacheDir(), "me.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// A real 120 by 120 JPEG is written, so the path handed back points at a decodable
			// picture.
			Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The album Intent is answered with result code 2 and the file's path in the path extra.
		shadowOf(screen).receiveResult(album, 2, new Intent().putExtra("path", picture.getPath()));
		// The page starts the upload 200 ms after the picture comes back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// A reply left over from the test before may toast first: wait for the saved avatar itself.
		Backend.await(() -> "修改成功！".equals(ShadowToast.getTextOfLatestToast())
				&& !profile(uid).getString("avatar").equals(before));
		String avatar = profile(uid).getString("avatar");
		// The saved avatar must start with the AppUtils image base URL followed by avatar_, and
		// the URL itself is the failure message.
		assertTrue(avatar, avatar.startsWith(AppUtils.QINIU_IMAGE_URL + "avatar_"));
		// Back from the page answers 6: the my tab reloads and shows it.
		screen.getLeftImg(screen).performClick();
		assertEquals(6, shadowOf(screen).getResultCode());
	}
}
