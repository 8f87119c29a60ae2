/*
 * Shows the phone number that Util.GetUserPhone returns and offers two actions: the back row
 * closes the screen, and get_verification opens ChangePhoneNumActivity. This screen then finishes,
 * so pressing back there does not return here.
 */
package com.sylenex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylenex.util.Util;

public class UnbindPhoneNumActivity extends BaseActivity implements
		View.OnClickListener {
	private Button get_verification;
	private LinearLayout ll;
	private TextView phone_num;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unbindphonenum);
		phone_num=(TextView) findViewById(R.id.phone_num);
		phone_num.setText(Util.GetUserPhone(this));
		get_verification = (Button) findViewById(R.id.get_verification);
		get_verification.setOnClickListener(this);
		ll = (LinearLayout) findViewById(R.id.back_ll);
		ll.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
			finish();
			break;
		case R.id.get_verification:
			Intent intent=new Intent(this,ChangePhoneNumActivity.class);
			startActivity(intent);
			// Finishing after starting the next screen removes this one from the back stack.
			finish();
			break;
		}
	}
}
