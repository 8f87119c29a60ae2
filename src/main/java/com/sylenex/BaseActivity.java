/*
 * Keeps each of these screens in the application's shared list of open activities while it exists,
 * adding it after creation and dropping it before the framework teardown.
 */
package com.sylenex;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the older screens: a plain Activity that adds itself to the application's list of open
 * activities (so MyApplication.onTerminate closes it too) and leaves it when destroyed.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast is checked first, so under any other Application class the screen still runs
		// but is never listed.
		if (getApplication() instanceof MyApplication) {
			((MyApplication) getApplication()).getActivitys().add(this);
		}
	}

	@Override
	protected void onDestroy() {
		if (getApplication() instanceof MyApplication) {
			((MyApplication) getApplication()).getActivitys().remove(this);
		}
		super.onDestroy();
	}
}
