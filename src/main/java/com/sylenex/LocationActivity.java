/*
 * Displays the activity_report layout and does no further setup or input handling.
 */
package com.sylenex;

import android.app.Activity;
import android.os.Bundle;

public class LocationActivity extends Activity {

    private String tag = "LocationActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

    }
}
