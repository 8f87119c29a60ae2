/*
 * Launches WelcomeActivity with a sylenex open link and moves the main looper clock on six seconds
 * so its delayed work runs. It then asserts the class of the activity it started and returns that
 * intent for the caller to build.
 */
package com.sylenex.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.time.Duration;

/** Test helper: the screen the launcher activity goes on to for a link such as sylenex://open?ac=ThemeList&id=1. */
public class DeepLink {

	/** Starts WelcomeActivity with the link, lets its splash time pass, and answers the intent it started. */
	public static Intent follow(String ac, String id, Class<?> expected) {
		// ac and id are concatenated without encoding, so both must already be valid in a URI
		// query.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("sylenex://open?ac=" + ac + "&id=" + id));
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, link).setup().get();
		// If the welcome screen waits longer than six seconds of looper time, no intent is started
		// and next is null, failing on getComponent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}
}
