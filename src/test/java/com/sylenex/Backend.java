package com.sylenex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
		long end = System.currentTimeMillis() + 10000;
		while (true) {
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
		List<String> lines = Files.readAllLines(Paths.get("stubs/server/out/server.log"), StandardCharsets.UTF_8);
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
}
