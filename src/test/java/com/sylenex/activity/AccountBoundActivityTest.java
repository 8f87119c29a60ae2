/*
 * Drives the third-party bindings screen under Robolectric against the server reached through
 * Backend. It checks that the QQ and Weibo rows bind and unbind, that a QQ account held by another
 * user is refused, that the server's bindings override the intent extras, and that the phone row
 * routes by whether a phone is stored. setUp logs in one fixed user and clears its QQ (ctype 1)
 * and Weibo (ctype 2) bindings, so every test starts unbound. Each test opens the screen through
 * open and acts through tapAndConfirm. Results are read back through binding and the row labels
 * with Backend.await, because replies arrive asynchronously.
 */
package com.sylenex.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.sylenex.Backend;
import com.sylenex.R;
import com.sylenex.config.AppConfig;
import com.sylenex.util.AppUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Binding and unbinding QQ / Weibo on the bindings page, and the rules of its toggles. */
@RunWith(RobolectricTestRunner.class)
public class AccountBoundActivityTest {

	private Context context;
	private String uid;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// Every test acts on this one account, so bindings left by an earlier run must be cleared
		// right below.
		uid = Backend.loginAs(context, "13740000301", 1);
		for (String ctype : new String[] {"1", "2"}) {
			// binding yields an empty string for an unbound type, as bindsAndUnbindsQq asserts, so
			// only a non-empty id triggers the NoBinding call.
			if (binding(uid, ctype).length() > 0) {
				Backend.post("MemberCenter/setUserThirdPartyBinding", "uid", uid, "ctype", ctype, "tab", "NoBinding");
			}
		}
	}

	/** The QQ account the QQ stand-in signs in with: freed from whichever user holds it (a QQ login test). */
	private String freeQqAccount() throws Exception {
		final String[] openId = new String[1];
		Tencent.createInstance(AppConfig.QQ_APP_ID, context).login(null, "all", new IUiListener() {
			public void onComplete(Object response) {
				openId[0] = ((JSONObject) response).optString("openid");
			}

			public void onError(UiError e) {
			}

			public void onCancel() {
			}
		});
		// Asks the login endpoint which user, if any, holds this openid under ctype 1.
		JSONObject holder = Backend.post("Login/getDsfLogin", "ctype", "1", "openid", openId[0]);
		// 100 or 120 (no city yet): a user holds it; 110: nobody does.
		if (!"110".equals(holder.getString("Code"))) {
			// Unbinding the holder lets bindsAndUnbindsQq bind this openid to uid. Without it, the
			// screen would meet the refusal that qqHeldByAnotherUserIsRefusedAndStaysUnbound
			// expects.
			Backend.post("MemberCenter/setUserThirdPartyBinding", "uid", holder.getJSONObject("Data").getString("uid"),
					"ctype", "1", "tab", "NoBinding");
		}
		return openId[0];
	}

	private static String binding(String uid, String ctype) throws Exception {
		JSONObject data = Backend.post("MemberCenter/getUserThirdPartyList", "uid", uid).getJSONObject("Data");
		// Maps ctype to the key inside Data: "1" gives qq, "2" gives sina, and anything else gives
		// weixin.
		return data.getString(ctype.equals("1") ? "qq" : ctype.equals("2") ? "sina" : "weixin");
	}

	private static AccountBoundActivity open(boolean qq, boolean wb) {
		// The extras are the caller's guess of the current bindings; WeChat is always passed as
		// unbound here.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountBoundActivity.class)
				.putExtra("isQQBound", qq).putExtra("isWBBound", wb).putExtra("isWXBound", false);
		// setup() runs create through resume, so the screen's first request is already sent when
		// the test reads its views.
		return Robolectric.buildActivity(AccountBoundActivity.class, intent).setup().get();
	}

	/** Taps a row and answers its dialog with OK; answers the dialog's question. */
	private static String tapAndConfirm(AccountBoundActivity screen, int row) {
		screen.findViewById(row).performClick();
		// Takes the most recent dialog Robolectric recorded, so the click must have just shown
		// one; the title and OK button are found by id inside the dialog's window.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		String question = ((TextView) dialog.getWindow().findViewById(R.id.tv_title)).getText().toString();
		dialog.getWindow().findViewById(R.id.btn_ok).performClick();
		return question;
	}

	@Test
	public void bindsAndUnbindsQq() throws Exception {
		String openId = freeQqAccount();
		AccountBoundActivity screen = open(false, false);
		TextView qq = screen.findViewById(R.id.tv_qq_state);
		assertEquals("未绑定", qq.getText().toString());
		assertEquals("是否进行绑定?", tapAndConfirm(screen, R.id.rl_qq));
		// The label changes only after the server answers, so it is polled rather than asserted at
		// once.
		Backend.await(() -> "已绑定".equals(qq.getText().toString()));
		// The id stored on the server must be exactly the openid the QQ login produced.
		assertEquals(openId, binding(uid, "1"));
		assertEquals("是否解除绑定?", tapAndConfirm(screen, R.id.rl_qq));
		Backend.await(() -> "未绑定".equals(qq.getText().toString()));
		assertEquals("", binding(uid, "1"));
		// Leaving after a change answers 2, so the my tab reloads.
		screen.findViewById(R.id.title_left_img).performClick();
		assertEquals(2, shadowOf(screen).getResultCode());
	}

	@Test
	public void qqHeldByAnotherUserIsRefusedAndStaysUnbound() throws Exception {
		String openId = freeQqAccount();
		String other = Backend.loginAs(context, "13740000302", 1);
		// Binds the freed openid straight to the other user, so the screen's own attempt collides
		// with it.
		Backend.post("MemberCenter/setUserThirdPartyBinding", "uid", other, "ctype", "1", "openid", openId, "tab", "YesBinding");
		AppUtils.setUid(context, uid);
		try {
			AccountBoundActivity screen = open(false, false);
			tapAndConfirm(screen, R.id.rl_qq);
			Backend.await(() -> "该账号已绑定其他用户".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals("未绑定", ((TextView) screen.findViewById(R.id.tv_qq_state)).getText().toString());
			screen.findViewById(R.id.title_left_img).performClick();
			// Nothing changed, so leaving answers 0 instead of the 2 seen after a bind and unbind.
			assertEquals(0, shadowOf(screen).getResultCode());
		} finally {
			// Runs even when an assertion above fails, so the other user never keeps the QQ
			// account.
			Backend.post("MemberCenter/setUserThirdPartyBinding", "uid", other, "ctype", "1", "tab", "NoBinding");
		}
	}

	@Test
	public void staleExtrasGiveWayToTheServersBindings() throws Exception {
		// Binds Weibo on the server with an id built from uid, while the extras below claim QQ
		// instead.
		Backend.post("MemberCenter/setUserThirdPartyBinding", "uid", uid, "ctype", "2", "openid", "t7wb" + uid, "tab", "YesBinding");
		// The my tab thought QQ was bound; the server says Weibo is.
		AccountBoundActivity screen = open(true, false);
		TextView weibo = screen.findViewById(R.id.tv_weibo_state);
		Backend.await(() -> "已绑定".equals(weibo.getText().toString()));
		// QQ reads unbound although isQQBound was true, which shows the extras were replaced by
		// the server list.
		assertEquals("未绑定", ((TextView) screen.findViewById(R.id.tv_qq_state)).getText().toString());
		// Unbinding sends the id the server gave.
		tapAndConfirm(screen, R.id.rl_weibo);
		Backend.await(() -> "未绑定".equals(weibo.getText().toString()));
		// An empty id confirms the unbind matched the Weibo binding the server holds.
		assertEquals("", binding(uid, "2"));
	}

	@Test
	public void phoneRowOpensTheBoundPhoneOrTheChangePage() {
		AccountBoundActivity screen = open(false, false);
		// No phone is stored locally yet, so the row reads unbound and a tap goes to the change
		// page.
		assertEquals("未绑定", ((TextView) screen.findViewById(R.id.tv_phone_state)).getText().toString());
		screen.findViewById(R.id.rl_phone).performClick();
		assertEquals(ChangePhoneActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// The row text is read when the screen is built, so the screen is opened again after the
		// phone is stored.
		AppUtils.SetUserPhone(context, "13740000301");
		screen = open(false, false);
		// Shown masked as the first three digits, four stars and the last four: 13740000301
		// becomes 137****0301.
		assertEquals("137****0301", ((TextView) screen.findViewById(R.id.tv_phone_state)).getText().toString());
		screen.findViewById(R.id.rl_phone).performClick();
		assertEquals(BoundedPhoneActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
