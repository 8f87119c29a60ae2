/*
 * Tests changing a user's bound phone from the bound-phone page. setUp logs in a fresh number and
 * stores it locally, and openFromBoundPhone reaches the change page through the bound page's
 * button. askCode and submit drive the two fields and buttons. Success updates both the local
 * phone and the server login, and a wrong code changes neither. Invalid input is stopped on the
 * page: the buttons stay disabled, or a toast shows before anything is sent.
 */
package com.sylenex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.sylenex.Backend;
import com.sylenex.R;
import com.sylenex.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

/** Changing the bound phone with a code, and the refusals on the way. */
@RunWith(RobolectricTestRunner.class)
public class ChangePhoneActivityTest {

	/**
	 * One shared generator draws the numbers for every test in the class.
	 */
	private static final Random RANDOM = new Random();
	private Context context;
	private String phone;
	private String uid;

	/** A number no one has yet (the stand-in keeps numbers between runs). */
	private static String newPhone() {
		// Gives 11-digit numbers from 13740005000 to 13740009999, a range above the 13740000301
		// used in AccountBoundActivityTest.
		return "1374000" + (5000 + RANDOM.nextInt(5000));
	}

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		phone = newPhone();
		// Logs in the fresh number, so every test works on a new user.
		uid = Backend.loginAs(context, phone, 1);
		// The bound page reads this stored phone, which openFromBoundPhone asserts.
		AppUtils.SetUserPhone(context, phone);
	}

	/** The change page as the bound-phone page opens it. */
	private ChangePhoneActivity openFromBoundPhone() {
		BoundedPhoneActivity bound = Robolectric.buildActivity(BoundedPhoneActivity.class).setup().get();
		assertEquals(phone, ((TextView) bound.findViewById(R.id.tv_changed_phone)).getText().toString());
		bound.findViewById(R.id.btn_change_phone).performClick();
		Intent next = shadowOf(bound).getNextStartedActivity();
		// The change page is built from the intent the bound page's button started.
		return Robolectric.buildActivity(ChangePhoneActivity.class, next).setup().get();
	}

	private static void askCode(ChangePhoneActivity screen, String mobile) throws Exception {
		((EditText) screen.findViewById(R.id.phone_edit)).setText(mobile);
		screen.findViewById(R.id.code_button).performClick();
		// Waits for the sent toast, which means the server has answered the code request.
		Backend.await(() -> "我们已发送一条验证短信到您的手机,请注意查收".equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void submit(ChangePhoneActivity screen, String code) {
		((EditText) screen.findViewById(R.id.code_edit)).setText(code);
		// Submit is enabled only when the page accepts the entered code, so a click here is not
		// ignored.
		assertTrue(screen.findViewById(R.id.submit_button).isEnabled());
		screen.findViewById(R.id.submit_button).performClick();
	}

	@Test
	public void changesTheBoundPhoneWithTheCodeSentToIt() throws Exception {
		String next = newPhone();
		ChangePhoneActivity screen = openFromBoundPhone();
		askCode(screen, next);
		submit(screen, Backend.lastCode(next));
		Backend.await(screen::isFinishing);
		assertEquals("更改成功", ShadowToast.getTextOfLatestToast());
		// The local phone already holds the new number when the page finishes.
		assertEquals(next, AppUtils.GetUserPhone(context));
		// The account now signs in with the new number.
		Backend.post("Login/getTestGetCode", "mobile", next);
		// Logging in with the new number yields the same uid, so the server moved the account.
		assertEquals(uid, Backend.post("Login/getLogin", "mobile", next, "auth_code", Backend.lastCode(next))
				.getJSONObject("Data").getString("uid"));
	}

	@Test
	public void aWrongCodeIsRefusedAndThePhoneStays() throws Exception {
		String next = newPhone();
		ChangePhoneActivity screen = openFromBoundPhone();
		askCode(screen, next);
		String code = Backend.lastCode(next);
		// Uses whichever fixed code differs from the real one, so the submission is always wrong.
		submit(screen, code.equals("000000") ? "111111" : "000000");
		Backend.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// On a refusal the page stays open and the stored phone is unchanged.
		assertFalse(screen.isFinishing());
		assertEquals(phone, AppUtils.GetUserPhone(context));
	}

	@Test
	public void invalidNumberOrShortCodeSendsNothing() {
		ChangePhoneActivity screen = openFromBoundPhone();
		((EditText) screen.findViewById(R.id.phone_edit)).setText("1374000");
		// Seven digits keep the code button disabled, so nothing can be sent.
		assertFalse(screen.findViewById(R.id.code_button).isEnabled());
		((EditText) screen.findViewById(R.id.phone_edit)).setText("23740001234");
		// Eleven digits enable the button, but a number starting with 2 is refused with a toast.
		screen.findViewById(R.id.code_button).performClick();
		assertEquals("无效手机号！", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.code_edit)).setText("123");
		// A three-digit code leaves submit disabled.
		assertFalse(screen.findViewById(R.id.submit_button).isEnabled());
	}
}
