/*
 * Lets the user invite friends either from the contacts screen or by sharing to WeChat, QQ or Sina
 * Weibo. onCreate sets the layout and a title bar with back handling, and initViews sends the
 * clicks of the four rows to onClick. The contacts row only prepares an Intent for
 * PhoneBookActivity, which is started at the end. Each share row calls an ActionConstants helper
 * at once with AppConfig.webUrl and the download link, and the WeChat and QQ rows also pass the
 * SDK handle kept on app.
 */
package com.sylenex.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.sylenex.R;
import com.sylenex.config.AppConfig;
import com.sylenex.util.ActionConstants;

/**
 * 好友邀请
 * 
 */
public class InviteFriendActivity extends BaseActivity2 implements View.OnClickListener{
    
    private RelativeLayout phoneBookLayout;
    private RelativeLayout weixinLayout;
    private RelativeLayout qqLayout;
    private RelativeLayout sinaLayout;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_friend);
        initTitleView(this, R.mipmap.title_back,"邀请好友");
        initTitleBack(this);
		initViews();
	}
    
    private void initViews() {
        phoneBookLayout = (RelativeLayout) findViewById(R.id.inviteFriend_phoneBookLayout);
        weixinLayout = (RelativeLayout) findViewById(R.id.inviteFriend_weixinLayout);
        qqLayout = (RelativeLayout) findViewById(R.id.inviteFriend_qqLayout);
        sinaLayout = (RelativeLayout) findViewById(R.id.inviteFriend_sinaLayout);
        
        phoneBookLayout.setOnClickListener(this);
        weixinLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        sinaLayout.setOnClickListener(this);
    }
    
	@Override
	public void onClick(View v) {
		// Stays null for the share rows, so only the contacts row reaches startActivity below.
		Intent intent = null;
		switch(v.getId()){
		    case R.id.inviteFriend_phoneBookLayout:
	            intent = new Intent(this, PhoneBookActivity.class);
	            break;
		    case R.id.inviteFriend_weixinLayout:
		        // The small launcher icon is decoded into a new Bitmap on every tap and passed
		        // along with the literal 0.
		        ActionConstants.shardToWeiXin(this, 
		                null, 
		                AppConfig.webUrl, 
		                "http://m.lifeservice.example/down", 
		                BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher_small),
		                0,
		                app.wxApi); 
		        break;
		    case R.id.inviteFriend_qqLayout:
		        ActionConstants.shardToQQ(this, 
                    null, 
                    AppConfig.webUrl, 
                    "http://m.lifeservice.example/down", 
                    app.qqApi, 
                    null);
		        break;
		    case R.id.inviteFriend_sinaLayout:
		        ActionConstants.shardToSina(this, 
                    null, 
                    AppConfig.webUrl, 
                    "http://m.lifeservice.example/down", 
                    null);
		        break;
		}
		if(intent!=null){
		    startActivity(intent);
		}
	}
	
    /**
     * No server requests are made from this screen, so results are ignored.
     */
    @Override
    public void onDataAcquiredSuccess(int what, int code, String msg, String response) {
    }
}
