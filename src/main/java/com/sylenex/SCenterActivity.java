/*
 * Empty screen: onCreate only defers to BaseActivity, setting no layout.
 */
package com.sylenex;

import android.os.Bundle;

public class SCenterActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
