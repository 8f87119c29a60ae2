/*
 * Shows the phone number bound to the current account, read through AppUtils.GetUserPhone, and
 * opens ChangePhoneActivity when the change button is tapped. It sends no server requests, so its
 * data callback is empty.
 */
package com.sylenex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.sylenex.R;
import com.sylenex.util.AppUtils;

public class BoundedPhoneActivity extends BaseActivity2 {
	private Button changeButton;
	private TextView phoneText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bounded_phone);

		initTitleView(this, R.mipmap.title_back, "已绑定手机");
		initTitleBack(this);

		initViews();

		// The number is read only in onCreate, so a change made in ChangePhoneActivity shows only
		// when this screen is created again.
		phoneText.setText(AppUtils.GetUserPhone(this));
		changeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				openChangePhone();
			}
		});
	}

	/**
	 * 打开更换手机界面
	 */
	final void openChangePhone() {
		Intent contentIntent = new Intent(this, ChangePhoneActivity.class);
		startActivity(contentIntent);
	}

	@Override
	public void onDataAcquiredSuccess(int requestCode, int resultCode,
			String msg, String jsonEntityData) {
	}

	private void initViews() {
		changeButton = (Button) findViewById(R.id.btn_change_phone);// 修改手机按钮
		phoneText = (TextView) findViewById(R.id.tv_changed_phone);// 电话号码显示区
	}
}
