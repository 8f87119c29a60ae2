/*
 * Helpers for tests that talk to the backend at 127.0.0.1. They send form posts and return the
 * parsed JSON reply, read the SMS code from the server's log file, and run a full sign-in that
 * stores the login on the device. The app's network replies arrive as work on the main looper, so
 * await keeps idling that looper while it polls the condition.
 */
package com.sylenex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sylenex.util.AppUtils;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Test helper: waits for replies of the running backend stand-in (stubs/server) while the main looper runs. */
public class Backend {

	/** Runs the main looper until done answers true, or fails after ten seconds. */
	public static void await(Callable<Boolean> done) throws Exception {
		// The deadline is 10 seconds from the call. The condition is always checked at least once
		// before await can fail.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs queued main-thread work, such as posted network callbacks, before each check.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no answer from the backend stand-in in time");
			}
			Thread.sleep(20);
		}
	}

	/** The last verification code the backend stand-in printed for this phone. */
	public static String lastCode(String phone) throws Exception {
		// The path is relative to the working directory the tests run in.
		List<String> lines = Files.readAllLines(Paths.get("stubs/server/out/server.log"), StandardCharsets.UTF_8);
		// The phone is put into the pattern as given. Every matching line overwrites code, so the
		// last code sent wins.
		Pattern pattern = Pattern.compile("SMS code (\\d+) for " + phone);
		String code = null;
		for (String line : lines) {
			Matcher m = pattern.matcher(line);
			if (m.find()) {
				code = m.group(1);
			}
		}
		if (code == null) {
			throw new AssertionError("no code sent to " + phone);
		}
		return code;
	}

	/** Posts an action to the backend stand-in as the app does; answers the whole reply {"Code","Message","Data"}. */
	public static JSONObject post(String path, String... keyValues) throws Exception {
		StringBuilder form = new StringBuilder();
		// Arguments alternate key and value, and only values are URL-encoded. An odd count fails
		// on keyValues[i + 1].
		for (int i = 0; i < keyValues.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
					.append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		}
		HttpURLConnection http = (HttpURLConnection) new URL(
				"http://127.0.0.1/port.php/" + path).openConnection();
		http.setDoOutput(true);
		http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = http.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		// A non-success HTTP status makes getInputStream throw, so failed requests surface as
		// exceptions.
		try (InputStream in = http.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/**
	 * Signs a user in with the phone and the code the stand-in sent, in the city of siteId, and stores the login
	 * on this device as the login screens do; answers the uid.
	 */
	public static String loginAs(Context context, String phone, int siteId) throws Exception {
		// Requests a code, reads it back from the log and logs in, then sets the site on the
		// server before saving uid, nickname and site locally.
		post("Login/getTestGetCode", "mobile", phone);
		JSONObject user = post("Login/getLogin", "mobile", phone, "auth_code", lastCode(phone)).getJSONObject("Data");
		String uid = user.getString("uid");
		post("MemberCenter/getSite", "uid", uid, "siteid", String.valueOf(siteId));
		AppUtils.setUid(context, uid);
		AppUtils.setNickName(context, user.getString("nickname"));
		AppUtils.setSiteId(context, siteId);
		return uid;
	}
}
