/*
 * Starts the app the way a launcher would and follows it through the screens it opens by itself,
 * printing each activity it starts and finally the last screen's visible texts. The launcher
 * activity comes from the manifest through the package manager. Each tick advances the main looper
 * and checks the current screen for a started activity with an explicit component, which is then
 * built and becomes the current screen. print walks the view tree and writes non-empty texts of
 * shown views, indented.
 */
package com.sylenex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the program (README): the activity of the manifest's launcher intent, then each screen it goes on to,
 * printing the screen it lands on and that screen's visible texts. Run with -Dtest=StartProgram.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		// The first activity that matches MAIN with LAUNCHER in this package is the one started.
		ResolveInfo launcher = context.getPackageManager().queryIntentActivities(intent, 0).get(0);
		intent.setClassName(context, launcher.activityInfo.name);
		Activity screen = launch(intent);
		// Follows the screens the program goes on to by itself, for 20 seconds of its clock.
		for (int tick = 0; tick < 200; tick++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(screen).getNextStartedActivity();
			// Intents without a component, which name no activity class, are not followed.
			if (next != null && next.getComponent() != null) {
				screen = launch(next);
			}
		}
		System.out.println("Screen: " + screen.getClass().getName());
		print(screen.getWindow().getDecorView());
	}

	private static Activity launch(Intent intent) throws ClassNotFoundException {
		System.out.println("Started " + intent.getComponent().getClassName());
		// The activity class is loaded by name from the intent, so only activities in this program
		// can be built.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
	}

	private static void print(View view) {
		// A view that is not shown hides its whole subtree, so its children are not visited.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
