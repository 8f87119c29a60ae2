/*
 * Offers invite options by phone, QQ, WeChat and Weibo. onCreate writes the static share fields in
 * ShareUtil, so later ShareUtil users also see these values. Each social handler first checks
 * network state and shows a toast when offline. Otherwise it builds a ShareUtil and shares the
 * title, invite text and download URI. The suRun listener does nothing on success.
 */
package com.sylenex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sylenex.util.ShareUtil;

import java.io.ByteArrayOutputStream;

public class InviteMainActivity extends Activity implements View.OnClickListener {
    private String tag = "InviteMainActivity";

    private LinearLayout back_ll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maininvite);

        back_ll = (LinearLayout) findViewById(R.id.back_ll);
        back_ll.setOnClickListener(this);

        // These static fields are shared app-wide, so every later ShareUtil share uses this title
        // and summary until something else overwrites them.
        ShareUtil.APP_ImageShow = "";
        ShareUtil.APP_SUMMARY = ShareUtil.APP_INVITE;
        ShareUtil.APP_TITLE = "生活范";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_ll:
                finish();
                break;

            default:
                break;
        }
    }


    /**
     * Opens InviteActivity with no extras and needs no network check.
     */
    public void PhoneInviteonClick(View ve) {
        Intent intent = new Intent();
        intent.setClass(InviteMainActivity.this, InviteActivity.class);
        startActivity(intent);
    }

    public void QQInviteonClick(View ve) {
        if (!MyApplication.GetNetState()) {
            Toast.makeText(this, "当前网络未连接，无法邀请", Toast.LENGTH_LONG).show();
        } else {
            ShareUtil su = new ShareUtil(this);
            su.shardToQQ(this, ShareUtil.APP_TITLE, ShareUtil.APP_INVITE, ShareUtil.APP_DOWN_URI, "", new suRun());
        }
    }

    public void WXInviteonClick(View ve) {
        if (!MyApplication.GetNetState()) {
            Toast.makeText(this, "当前网络未连接，无法邀请", Toast.LENGTH_LONG).show();
        } else {
            ShareUtil su = new ShareUtil(this);
            // The launcher icon is decoded into a Bitmap to serve as the share image.
            su.shardToWeiXin(this, ShareUtil.APP_TITLE, ShareUtil.APP_INVITE, ShareUtil.APP_DOWN_URI, BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher), new suRun(), 0);
        }

    }

    /**
     * Encodes the launcher icon as PNG bytes. The quality value 100 has no effect for lossless
     * PNG. Any exception is swallowed, leaving the result null.
     */
    public byte[] getImageByte() {
        byte[] bs = null;
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
            bs = baos.toByteArray();
        } catch (Exception e) {
        }
        return bs;

    }

    /**
     * Share callback that ignores backNum, so completed shares cause no change on this screen.
     */
    class suRun implements ShareUtil.ShareListener {
        @Override
        public void onSuccess(int backNum) {
        }
    }

    public void SinaInviteonClick(View ve) {
        if (!MyApplication.GetNetState()) {
            Toast.makeText(this, "当前网络未连接，无法邀请", Toast.LENGTH_LONG).show();
        } else {
            ShareUtil su = new ShareUtil(this);
            // Passes APP_SUMMARY, which onCreate set to APP_INVITE, so Weibo gets the same invite
            // text as QQ and WeChat.
            su.shardToSina(this, ShareUtil.APP_TITLE, ShareUtil.APP_SUMMARY, ShareUtil.APP_DOWN_URI, "", new suRun());
        }
    }
}
