/*
 * Robolectric tests of the registration screen, always opened through LoginActivity's register
 * button so it gets the intent the app sends. Helpers fill the form, pick the dialog's default
 * birthday, and take a photo through the album and crop screens, handing each result on by hand.
 * The tests cover a full registration checked against the backend, the order of the form checks,
 * refused code requests, refusals from the server, the agreement link and the voice-code dialog.
 */
package com.sylenex.activity;

import static com.sylenex.activity.PhoneLoginActivityTest.awaitToast;
import static com.sylenex.activity.PhoneLoginActivityTest.newPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.sylenex.Backend;
import com.sylenex.R;
import com.sylenex.SwitchCityActivity;
import com.sylenex.util.AppUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

/** Registration (1001 tab Register, 2006 + qiniu for the avatar, 1002) and the rules of its form. */
@RunWith(RobolectricTestRunner.class)
public class ModificationNickActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** Opens the registration from the login screen's register button. */
	private ModificationNickActivity open() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.loginRegisterBtn).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(ModificationNickActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ModificationNickActivity.class, intent).setup().get();
	}

	private static void pickBirthday(ModificationNickActivity screen) {
		screen.findViewById(R.id.birthday_tv).performClick();
		// Reads the screen's dialog field directly. Confirming without touching the picker keeps
		// its default date, which the first test expects to be 25 years before the current year.
		AlertDialog dialog = screen.datePickerDialog;
		dialog.findViewById(R.id.positive_btn).performClick();
		assertFalse(dialog.isShowing());
	}

	/** Fills nickname, sex and birthday, and the phone with the code the server sent for it. */
	private static void fill(ModificationNickActivity screen, String nickname, String phone) throws Exception {
		((TextView) screen.findViewById(R.id.nickname_edt)).setText(nickname);
		screen.findViewById(R.id.male).performClick();
		pickBirthday(screen);
		screen.phoneEdit.setText(phone);
		// Typing the phone number alone must enable the code button, before anything is sent.
		assertTrue(screen.getCodeButton.isEnabled());
		screen.getCodeButton.performClick();
		awaitToast("我们已发送一条验证短信到您的手机,请注意查收");
		// Backend.lastCode gives the code the server issued for this phone, so the form carries a
		// valid code.
		screen.codeEdit.setText(Backend.lastCode(phone));
		assertTrue(screen.submitButton.isEnabled());
	}

	/** Picks a photo in the album screen (as the user taps it and the crop app writes its square). */
	private static void pickAvatar(ModificationNickActivity screen) throws Exception {
		// A photo taken earlier, as the camera app stores it.
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DISPLAY_NAME, "t3.png");
		row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		row.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/");
		// Inserts one PNG into MediaStore so the album screen has a photo to list.
		Uri uri = screen.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		try (OutputStream out = screen.getContentResolver().openOutputStream(uri)) {
			png(Color.RED).compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		screen.findViewById(R.id.avatar_img).performClick();
		Intent toAlbum = shadowOf(screen).getNextStartedActivity();
		assertEquals(PhoneAlbumActivity.class.getName(), toAlbum.getComponent().getClassName());
		PhoneAlbumActivity album = Robolectric.buildActivity(PhoneAlbumActivity.class, toAlbum).setup().get();
		GridView grid = (GridView) album.findViewById(R.id.upload_photo_image_grid);
		Backend.await(() -> grid.getAdapter() != null);
		// Two grid entries are expected; tapping position 1 must lead to the crop intent checked
		// below.
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(null, 1, 1);

		Intent crop = shadowOf(album).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// No crop app runs here, so the test writes the blue square itself to the output path the
		// album chose, then reports RESULT_OK.
		try (OutputStream out = new FileOutputStream(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			png(Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(album).receiveResult(crop, Activity.RESULT_OK, new Intent());
		assertTrue(album.isFinishing());
		// Robolectric does not pass results between separately built activities, so the album's
		// result code and intent are handed to the registration screen here.
		shadowOf(screen).receiveResult(toAlbum, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
		assertNotNull(screen.avatarBitmap);
	}

	private static Bitmap png(int color) {
		Bitmap bitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	private static Intent awaitNext(Activity screen) throws Exception {
		Intent[] next = new Intent[1];
		// The started intent is captured in an array because the lambda cannot assign a local
		// variable; polling ends once any activity has been started.
		Backend.await(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void newUserRegistersWithAvatarAndGoesOnToPickACity() throws Exception {
		String phone = newPhone();
		// Reuses the phone's characters from index 7 on; for an 11-digit number that is its last
		// four, e.g. "…1234" gives "新人1234".
		String nickname = "新人" + phone.substring(7);
		ModificationNickActivity screen = open();
		fill(screen, nickname, phone);
		pickAvatar(screen);
		screen.submitButton.performClick();

		Intent next = awaitNext(screen);
		assertEquals(SwitchCityActivity.class.getName(), next.getComponent().getClassName());
		// The city picker is expected to get isLogin=true after a registration.
		assertTrue(next.getBooleanExtra("isLogin", false));
		String uid = AppUtils.getUid(context);
		JSONObject user = Backend.post("MemberCenter/getUserBaseInfo", "uid", uid).getJSONObject("Data");
		assertEquals(nickname, user.getString("nickname"));
		assertEquals("1", user.getString("sex"));
		// For example, if the current year is 2030, the default birthday yields age_y "2005".
		assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 25), user.getString("age_y"));
		// Fetching the avatar URL and getting a 200 with a non-empty body shows the cropped image
		// was actually uploaded and stored.
		HttpURLConnection avatar = (HttpURLConnection) new URL(user.getString("avatar")).openConnection();
		assertEquals(200, avatar.getResponseCode());
		assertTrue(avatar.getInputStream().readAllBytes().length > 0);
	}

	@Test
	public void formFaultsAreRefusedInOrderBeforeAnyRequest() throws Exception {
		ModificationNickActivity screen = open();
		TextView nickname = (TextView) screen.findViewById(R.id.nickname_edt);
		screen.phoneEdit.setText("13700000010");
		screen.codeEdit.setText("123456");
		// Each nickname breaks exactly one rule, in the order the screen checks them: empty, too
		// short ("ab1" has 3 characters), a character that is not allowed, all digits, a digit
		// first. The valid "新人甲" then reaches the missing birthday.
		String[][] cases = {{"", "昵称不能为空"}, {"ab1", "昵称长度至少需2个汉字或4个字符"}, {"新人_1", "昵称只能包含汉字，英文，数字"},
				{"12345", "昵称不能全为数字"}, {"1新人", "昵称的首字母不能为数字"}, {"新人甲", "请选择出生日期"}};
		for (String[] c : cases) {
			nickname.setText(c[0]);
			screen.submitButton.performClick();
			// The nickname is passed as the assertion message, so a failure names the case.
			assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
		}
		pickBirthday(screen);
		screen.phoneEdit.setText("12700000010");
		// With the birthday set, the check of the phone number comes next and refuses a number
		// beginning with 12.
		screen.submitButton.performClick();
		assertEquals("无效手机号", ShadowToast.getTextOfLatestToast());
		// After a refusal the button stays clickable and no screen is started.
		assertTrue(screen.submitButton.isClickable());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void registeredNumberGetsNoCode() throws Exception {
		// Registers this number and then logs out, so the number is taken but no session is left.
		Backend.loginAs(context, "13700000011", 1);
		AppUtils.loginOut(context);
		ModificationNickActivity screen = open();
		// Sets the day's counter to 1 so that checkCodeTimes at the end shows whether the refused
		// send raised it.
		screen.spUtil.setIntPreference("dayCode", 1);
		screen.phoneEdit.setText("13700000011");
		screen.getCodeButton.performClick();
		awaitToast("该手机号已注册，请直接登录");
		// A refused send does not count against the day's allowance.
		assertTrue(screen.checkCodeTimes());
	}

	@Test
	public void takenNicknameShowsTheServersMessageAndKeepsTheForm() throws Exception {
		String other = newPhone();
		String taken = "新人" + other.substring(7);
		// Registers another phone with the nickname through the API, so the nickname the form
		// submits is already taken.
		Backend.post("Login/getRegister", "mobile", other, "nickname", taken, "auth_code", Backend.lastCode(other));
		String phone = newPhone();
		ModificationNickActivity screen = open();
		fill(screen, taken, phone);
		screen.submitButton.performClick();
		awaitToast("该昵称已被使用");
		assertTrue(screen.submitButton.isClickable());
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertTrue(AppUtils.isNull(AppUtils.getUid(context)));
	}

	@Test
	public void wrongCodeIsRefusedByTheServer() throws Exception {
		String phone = newPhone();
		ModificationNickActivity screen = open();
		fill(screen, "新人" + phone.substring(7), phone);
		String code = screen.codeEdit.getText().toString();
		// Chooses a six-digit code that differs from the real one in every case.
		screen.codeEdit.setText("000000".equals(code) ? "111111" : "000000");
		screen.submitButton.performClick();
		awaitToast("验证码错误");
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void agreementOpensItsPage() {
		ModificationNickActivity screen = open();
		screen.findViewById(R.id.tv_protocl).performClick();
		assertEquals(ProtocalWebViewActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void voiceCodeDialogCallsOnlyWhenConfirmed() throws Exception {
		String phone = newPhone();
		ModificationNickActivity screen = open();
		screen.phoneEdit.setText(phone);
		screen.getCodeButton.performClick();
		awaitToast("我们已发送一条验证短信到您的手机,请注意查收");
		// Setting the wait to 0 means the await below only waits for the screen to enable the
		// voice button itself.
		screen.voiceWaitSeconds = 0;
		Backend.await(() -> screen.voiceCodeButton.isEnabled());

		screen.voiceCodeButton.performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Cancelling must close the dialog without calling and leave the button enabled for
		// another try.
		dialog.getWindow().findViewById(R.id.order_cancel_btn).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(screen.voiceCodeButton.isEnabled());

		screen.voiceCodeButton.performClick();
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Confirming requests the call, and afterwards the button must be disabled.
		dialog.getWindow().findViewById(R.id.order_submit_btn).performClick();
		awaitToast("我们即将呼叫您的电话,请注意接听");
		assertFalse(screen.voiceCodeButton.isEnabled());
	}
}
