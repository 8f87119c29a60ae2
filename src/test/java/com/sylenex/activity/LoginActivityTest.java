/*
 * Tests LoginActivity's QQ, Weibo and WeChat buttons against the test backend. qqOpenId and
 * weiboUid call the SDK login entry points directly to learn the account id each will report. free
 * and holder set which app user, if any, holds that third-party account, and tap clicks a button
 * and waits for the next started activity. An unbound QQ account is expected to go on to
 * ModificationNickActivity to register. A bound account with a city goes straight to MainActivity;
 * one without a city goes to SwitchCityActivity with isLogin. Tests share the same third-party
 * ids, so each first frees or rebinds the id it signs in with.
 */
package com.sylenex.activity;

import static com.sylenex.activity.PhoneLoginActivityTest.newPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sylenex.Backend;
import com.sylenex.R;
import com.sylenex.SwitchCityActivity;
import com.sylenex.config.AppConfig;
import com.sylenex.util.AppUtils;
import com.sylenex.util.SharePreferenceUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** QQ and Weibo sign-in through their stand-ins (request 1003: 110, 100, 120), WeChat not installed. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** The openid the QQ stand-in signs in with. */
	private String qqOpenId() {
		final String[] openId = new String[1];
		// The listener writes into a one-element array because anonymous classes cannot assign
		// locals. The value is read right after login returns, so it is set only if onComplete ran
		// before that, and is null otherwise.
		Tencent.createInstance(AppConfig.QQ_APP_ID, context).login(null, "all", new IUiListener() {
			public void onComplete(Object response) {
				openId[0] = ((JSONObject) response).optString("openid");
			}

			public void onError(UiError e) {
			}

			public void onCancel() {
			}
		});
		return openId[0];
	}

	/** The account id the Weibo stand-in signs in with. */
	private String weiboUid() {
		final String[] uid = new String[1];
		// Same pattern as qqOpenId: uid[0] is set only if onComplete runs before authorize
		// returns.
		new SsoHandler(null, new AuthInfo(context, AppConfig.weiboAppKey, "", "")).authorize(new WeiboAuthListener() {
			public void onComplete(Bundle values) {
				uid[0] = values.getString("uid");
			}

			public void onWeiboException(WeiboException e) {
			}

			public void onCancel() {
			}
		});
		return uid[0];
	}

	/** Frees a third-party account from whichever user holds it (other tests sign in with the same one). */
	private static void free(String ctype, String openid) throws Exception {
		JSONObject holder = Backend.post("Login/getDsfLogin", "ctype", ctype, "openid", openid);
		// Any answer other than Code 110 is read as naming a holder in Data, whose binding for
		// this ctype is then removed.
		if (!"110".equals(holder.getString("Code"))) {
			Backend.post("MemberCenter/setUserThirdPartyBinding", "uid", holder.getJSONObject("Data").getString("uid"),
					"ctype", ctype, "tab", "NoBinding");
		}
	}

	/** A user of this number, in the city siteId (0: none), holding the third-party account; the device is left logged out. */
	private String holder(String phone, int siteId, String ctype, String openid) throws Exception {
		free(ctype, openid);
		// siteId 0 skips loginAs. If uid is still null, the user is signed in by code instead,
		// leaving no city chosen.
		String uid = siteId == 0 ? null : Backend.loginAs(context, phone, siteId);
		if (uid == null) {
			Backend.post("Login/getTestGetCode", "mobile", phone);
			uid = Backend.post("Login/getLogin", "mobile", phone, "auth_code", Backend.lastCode(phone))
					.getJSONObject("Data").getString("uid");
		}
		Backend.post("MemberCenter/setUserThirdPartyBinding", "uid", uid, "ctype", ctype, "openid", openid, "tab", "YesBinding");
		// Logging out leaves the login screen with no current user, so the binding alone decides
		// where sign-in goes.
		AppUtils.loginOut(context);
		return uid;
	}

	private static Intent tap(LoginActivity login, int button) throws Exception {
		login.findViewById(button).performClick();
		Intent[] next = new Intent[1];
		// The assignment inside the condition keeps the intent that ended the wait; the array lets
		// the lambda store it.
		Backend.await(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void newQqAccountRegistersWithItsProfileAndIsBound() throws Exception {
		String openid = qqOpenId();
		// Freeing the id leaves no bound user, so QQ sign-in must go on to registration.
		free("1", openid);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Intent toRegister = tap(login, R.id.qqLoginButton);
		assertEquals(ModificationNickActivity.class.getName(), toRegister.getComponent().getClassName());
		assertFalse(login.isFinishing());
		// No uid is stored while registration is still pending.
		assertTrue(AppUtils.isNull(AppUtils.getUid(context)));

		ModificationNickActivity screen = Robolectric.buildActivity(ModificationNickActivity.class, toRegister).setup().get();
		TextView nickname = (TextView) screen.findViewById(R.id.nickname_edt);
		// The default nickname is a prefix plus the openid from index 28 on, so the openid must be
		// at least 28 characters long.
		assertEquals("QQ用户" + openid.substring(28), nickname.getText().toString());
		assertTrue(((RadioButton) screen.findViewById(R.id.male)).isChecked());
		String phone = newPhone();
		// The phone's last four digits make the nickname differ between runs.
		nickname.setText("扣扣" + phone.substring(7));
		screen.findViewById(R.id.birthday_tv).performClick();
		// Confirms the date picker with its preset date, so a birthday is filled.
		screen.datePickerDialog.findViewById(R.id.positive_btn).performClick();
		screen.phoneEdit.setText(phone);
		screen.getCodeButton.performClick();
		PhoneLoginActivityTest.awaitToast("我们已发送一条验证短信到您的手机,请注意查收");
		screen.codeEdit.setText(Backend.lastCode(phone));
		screen.submitButton.performClick();

		Intent[] next = new Intent[1];
		Backend.await(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
		assertEquals(SwitchCityActivity.class.getName(), next[0].getComponent().getClassName());
		assertTrue(next[0].getBooleanExtra("isLogin", false));
		String uid = AppUtils.getUid(context);
		// The user's qq binding must equal the openid, which shows registration also bound the
		// account.
		assertEquals(openid, Backend.post("MemberCenter/getUserThirdPartyList", "uid", uid).getJSONObject("Data").getString("qq"));
		// The account has no picture of its own here: the server keeps the QQ one.
		assertTrue(Backend.post("MemberCenter/getUserBaseInfo", "uid", uid).getJSONObject("Data")
				.getString("avatar").contains(openid));
	}

	@Test
	public void boundWeiboAccountWithACityLogsStraightInAndForgetsThePreviousUser() throws Exception {
		String uid = holder("13700000020", 1, "2", weiboUid());
		SharePreferenceUtil account = new SharePreferenceUtil(context, "myaccount");
		// Leaves values from a previous user: uid 999, a chat token, a start image and city 3. The
		// asserts below check that the Weibo login replaces or clears each of them.
		account.setStrPreference("lastLoginUid", "999");
		account.setStrPreference("appStartImg", "{\"getAppStartImg\":[]}");
		AppUtils.SetRongCloudToken(context, "999:token");
		AppUtils.setSiteId(context, 3);
		AppUtils.setSiteName(context, "旧城");

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Intent next = tap(login, R.id.weiboLoginButton);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// Going to MainActivity finishes the login screen, while going to SwitchCityActivity
		// leaves it open.
		assertTrue(login.isFinishing());
		assertEquals(uid, AppUtils.getUid(context));
		assertEquals(1, AppUtils.getSiteId(context));
		assertEquals("13700000020", AppUtils.GetUserPhone(context));
		// The chat password is filled from the server as part of this login.
		assertFalse(AppUtils.isNull(account.getStrPreferenceByParamName("huanxin_password")));
		assertEquals("", AppUtils.GetRongCloudToken(context));
		assertEquals("", AppUtils.getSiteName(context));
		assertEquals("", account.getStrPreferenceByParamName("appStartImg"));
		assertEquals(uid, account.getStrPreferenceByParamName("lastLoginUid"));
	}

	@Test
	public void boundQqAccountWithoutACityGoesOnToPickOne() throws Exception {
		// A new phone with siteId 0 gives a bound QQ user who has never picked a city.
		String uid = holder(newPhone(), 0, "1", qqOpenId());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Intent next = tap(login, R.id.qqLoginButton);
		assertEquals(SwitchCityActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("isLogin", false));
		assertEquals(uid, AppUtils.getUid(context));
		assertFalse(login.isFinishing());
	}

	@Test
	public void weixinAnswersNotInstalled() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.weixinLoginButton).performClick();
		assertEquals("对不起，您未安装微信！", ShadowToast.getTextOfLatestToast());
		// Only a toast is shown; no activity is started.
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
