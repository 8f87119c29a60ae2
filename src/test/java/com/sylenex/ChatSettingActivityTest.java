/*
 * Tests of the chat settings screen, run under Robolectric against the backend reached through
 * Backend. Each test logs in, opens ChatActivity for a peer uid and taps its "more" button, then
 * builds ChatSettingActivity from the intent that tap started. The blacklist state is checked
 * twice: in the switch icon, and by asking the server directly. The last Backend.loginAs call
 * decides which user the screens act as, and a closed latest dialog marks the end of each request.
 */
package com.sylenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Chat settings (blacklist, report), opened from the chat; the blacklist state it keeps. */
@RunWith(RobolectricTestRunner.class)
public class ChatSettingActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** Opens the chat with uid and taps its "more" button: answers the settings screen, its state loaded. */
	private ChatSettingActivity openFromChat(String uid) throws Exception {
		// setup() runs the activity through create, start and resume, so the "more" view exists
		// once it returns.
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(context, ChatActivity.class)
				.putExtra("uid", uid).putExtra("uname", "对方")).setup().get();
		chat.findViewById(R.id.more).performClick();
		// The intent started by the "more" tap is used unchanged, so the settings screen gets
		// exactly the extras ChatActivity passes.
		final ChatSettingActivity settings = Robolectric.buildActivity(ChatSettingActivity.class,
				shadowOf(chat).getNextStartedActivity()).setup().get();
		// The screen counts as loaded once the latest dialog has closed; every request in these
		// tests is awaited this way.
		Backend.await(() -> !ShadowDialog.getLatestDialog().isShowing());
		return settings;
	}

	private static boolean blackShown(ChatSettingActivity settings) {
		ImageView check = (ImageView) settings.findViewById(R.id.check_hmd);
		// The switch's state is read from the resource its icon drawable was created from, so
		// icon_chat_hmd_on means on and any other icon means off.
		return shadowOf(check.getDrawable()).getCreatedFromResId() == R.drawable.icon_chat_hmd_on;
	}

	/** Taps the blacklist switch and waits for the reply. */
	private static void tapBlacklist(ChatSettingActivity settings) throws Exception {
		settings.findViewById(R.id.check_hmd).performClick();
		Backend.await(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private static boolean inBlacklist(String uid, String bid) throws Exception {
		// Asks the server whether bid is in uid's blacklist, independent of the screen; the answer
		// is the boolean under "Data".
		return Backend.post("MemberCenter/getUserIsMyBlacklist", "uid", uid, "bid", bid).getBoolean("Data");
	}

	@Test
	public void blacklistAndReport() throws Exception {
		String b = Backend.loginAs(context, "13730000032", 1);
		// a logs in last, so the screen acts as a. The removal below clears a blacklist entry that
		// an earlier run on these fixed accounts may have left behind.
		String a = Backend.loginAs(context, "13730000031", 1);
		Backend.post("MemberCenter/setUserBlacklistRemove", "uid", a, "bid", b);

		ChatSettingActivity settings = openFromChat(b);
		assertFalse(blackShown(settings));
		tapBlacklist(settings);
		assertTrue(blackShown(settings));
		assertTrue(inBlacklist(a, b));
		// Shown so again when the screen opens anew; blacklisting is one-way.
		settings = openFromChat(b);
		assertTrue(blackShown(settings));
		// b never blacklisted a, so the reverse lookup stays false even while a blacklists b.
		assertFalse(inBlacklist(b, a));
		tapBlacklist(settings);
		assertFalse(blackShown(settings));
		assertFalse(inBlacklist(a, b));

		settings.findViewById(R.id.jubao_rl).performClick();
		Dialog report = ShadowDialog.getLatestDialog();
		// Sending with no reason chosen is refused with a toast, and the dialog stays usable for a
		// second try.
		report.findViewById(R.id.button2).performClick();
		assertEquals("请选择举报理由", ShadowToast.getTextOfLatestToast());
		report.findViewById(R.id.radioButton2).performClick();
		report.findViewById(R.id.button2).performClick();
		Backend.await(() -> !report.isShowing());
		assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusedBlacklistingLeavesTheStateOff() throws Exception {
		String a = Backend.loginAs(context, "13730000033", 1);
		// The server refuses to blacklist this uid, so after the tap both the icon and the server
		// must still say off.
		ChatSettingActivity settings = openFromChat("999999");
		tapBlacklist(settings);
		assertFalse(blackShown(settings));
		assertFalse(inBlacklist(a, "999999"));
	}
}
