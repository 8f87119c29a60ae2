/*
 * Runs the phone login from LoginActivity's phone button through PhoneLoginActivity against the
 * backend, reading the issued code with Backend.lastCode instead of receiving an SMS. open keeps
 * the LoginActivity in login, so a test can check that it finished too. Tests call askCode, submit
 * and awaitNext in that order. submit needs the code layout that askCode reveals, and awaitNext
 * polls for the activity the login result starts. Refusals such as an invalid number, a wrong code
 * or the daily limit are checked by the toast they leave.
 */
package com.sylenex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.sylenex.Backend;
import com.sylenex.R;
import com.sylenex.SwitchCityActivity;
import com.sylenex.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;

/** Logging in by phone with an SMS or voice code (requests 1001, 1004), and its refusals. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Set only by open, so tests that read it must have called open first.
	 */
	private LoginActivity login;

	/** A number of this helper's range (1370000xxxx) that nobody has registered yet. */
	public static String newPhone() throws Exception {
		Random random = new Random();
		while (true) {
			// 1000 + nextInt(9000) ranges over 1000 to 9999, so every number has exactly eleven
			// digits, e.g. 1370000 followed by 4821.
			String phone = "1370000" + (1000 + random.nextInt(9000));
			// Asks the server's test code endpoint in register mode. A Code of "100" is taken to
			// mean the number is free, and anything else draws another number. The loop has no
			// bound and ends only when a free number is found.
			if ("100".equals(Backend.post("Login/getTestGetCode", "mobile", phone, "tab", "Register").getString("Code"))) {
				return phone;
			}
		}
	}

	/** Waits for a toast with this text. */
	static void awaitToast(String text) throws Exception {
		// Only the latest toast is compared, so an earlier toast with this text that has since
		// been replaced does not satisfy the wait.
		Backend.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Opens the phone login from the login screen, as its phone button does. */
	private PhoneLoginActivity open() {
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.phoneLoginButton).performClick();
		// getNextStartedActivity consumes the recorded intent. The phone screen is then built from
		// that same intent, so any extras LoginActivity put on it reach PhoneLoginActivity.
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(PhoneLoginActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(PhoneLoginActivity.class, intent).setup().get();
	}

	/** Types the number and asks for an SMS code; answers the code the server sent. */
	private String askCode(PhoneLoginActivity screen, String phone) throws Exception {
		screen.phoneEditText.setText(phone);
		// The send button is enabled only for a number the screen accepts, so this fails early on
		// a number refused before any request.
		assertTrue(screen.sendCodeButton.isEnabled());
		screen.sendCodeButton.performClick();
		awaitToast("我们已发送一条验证短信到您的手机,请注意查收");
		assertEquals(View.VISIBLE, screen.findViewById(R.id.code_layout).getVisibility());
		// Read only after the confirmation toast, by which time the server has issued the code for
		// this number.
		return Backend.lastCode(phone);
	}

	private static void submit(PhoneLoginActivity screen, String code) {
		screen.authCodeEditText.setText(code);
		assertTrue(screen.loginButton.isEnabled());
		screen.loginButton.performClick();
	}

	private static Intent awaitNext(android.app.Activity screen) throws Exception {
		// A one-element array lets the lambda store the intent it finds, since a local variable
		// cannot be assigned inside a lambda.
		Intent[] next = new Intent[1];
		// Each poll consumes whatever intent it returns, so the found intent is kept in next and
		// never fetched a second time.
		Backend.await(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void newNumberLogsInAndGoesOnToPickACity() throws Exception {
		String phone = newPhone();
		PhoneLoginActivity screen = open();
		submit(screen, askCode(screen, phone));
		Intent next = awaitNext(screen);
		assertEquals(SwitchCityActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("isLogin", false));
		assertFalse(AppUtils.isNull(AppUtils.getUid(context)));
		// After login, the IMEI saved in the stored settings must equal the one AppUtils reads
		// from the device.
		assertEquals(AppUtils.getIMEI(context), AppUtils.getXMLImei(context));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void userWithACityGoesToMainAndTheLoginScreensClose() throws Exception {
		String uid = Backend.loginAs(context, "13700000002", 2);
		// loginAs leaves a session behind, so it is cleared. The screen then logs in from scratch,
		// while the server keeps the user's site 2 and sends the user to MainActivity.
		AppUtils.loginOut(context);
		PhoneLoginActivity screen = open();
		submit(screen, askCode(screen, "13700000002"));
		Intent next = awaitNext(screen);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(uid, AppUtils.getUid(context));
		assertEquals(2, AppUtils.getSiteId(context));
		assertEquals("13700000002", AppUtils.GetUserPhone(context));
		// Going to the main screen finishes the LoginActivity as well as the phone screen.
		assertTrue(login.isFinishing());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void wrongCodeShowsTheServersMessageAndAllowsAnotherTry() throws Exception {
		PhoneLoginActivity screen = open();
		String code = askCode(screen, "13700000003");
		// Submits a six-digit code that differs from the real one: "000000", or "111111" when the
		// real code happens to be "000000".
		submit(screen, "000000".equals(code) ? "111111" : "000000");
		awaitToast("验证码错误");
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertFalse(screen.isFinishing());
		assertTrue(AppUtils.isNull(AppUtils.getUid(context)));
		assertTrue(screen.loginButton.isClickable());
		// The code was not used up by the wrong try (the number has no city yet: 120).
		submit(screen, code);
		assertEquals(SwitchCityActivity.class.getName(), awaitNext(screen).getComponent().getClassName());
	}

	@Test
	public void numberThatIsNoMobileIsRefusedBeforeAnyRequest() throws Exception {
		PhoneLoginActivity screen = open();
		// Ten digits leave the send button disabled, so no request can be made.
		screen.phoneEditText.setText("1370000000");
		assertFalse(screen.sendCodeButton.isEnabled());
		// This number has eleven digits but a 12 prefix, so the click is allowed and the screen
		// itself refuses it with a toast.
		screen.phoneEditText.setText("12700000004");
		screen.sendCodeButton.performClick();
		assertEquals("无效手机号", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, screen.findViewById(R.id.code_layout).getVisibility());
	}

	@Test
	public void voiceCodeAfterItsCountdownCallsThePhone() throws Exception {
		PhoneLoginActivity screen = open();
		askCode(screen, "13700000005");
		Button voice = screen.voiceCodeButton;
		assertFalse(voice.isEnabled());
		// Zeroing voiceCountdown cuts the countdown short, so the button is re-enabled on a
		// following tick instead of after the full wait.
		screen.voiceCountdown = 0;
		Backend.await(() -> voice.isEnabled());
		assertEquals("语音验证码", voice.getText().toString());
		voice.performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getWindow().findViewById(R.id.btndlgconfirm).performClick();
		awaitToast("我们即将呼叫您的电话,请注意接听");
		assertFalse(dialog.isShowing());
		// The voice call is confirmed by the server's log line for this number, not only by the
		// app's toast.
		assertTrue(Files.readAllLines(Paths.get("stubs/server/out/server.log"), StandardCharsets.UTF_8)
				.stream().anyMatch(l -> l.endsWith("for 13700000005 (voice call)")));
	}

	@Test
	public void codesStopAtTheDailyAllowanceAndOnlySentOnesCount() throws Exception {
		PhoneLoginActivity screen = open();
		// dayCode holds the requests left for the day. Starting at 1 lets exactly one code
		// through, after which it must read 0 and the next tap is refused.
		screen.spUtil.setIntPreference("dayCode", 1);
		askCode(screen, "13700000006");
		assertEquals(0, screen.spUtil.getIntParameter("dayCode"));
		// The same countdown shortcut as the voice code, so the SMS button becomes tappable again
		// without waiting.
		screen.smsCountdown = 0;
		Backend.await(() -> screen.smsCodeButton.isEnabled());
		screen.smsCodeButton.performClick();
		assertEquals("今日您的短信验证码请求次数已达到上限！", ShadowToast.getTextOfLatestToast());
	}
}
