/*
 * Shows chat settings for another user whose id comes from the uid intent extra. On creation it
 * asks the server (action 2029) whether that user is blacklisted and stores the answer in
 * isBlacklisted. Blacklist add and remove (2027 and 2028) and reporting (2003, triggered through
 * the JuboListener callback) are separate requests whose replies all return through
 * onDataAcquiredSuccess, keyed by action number. The click listeners for the blacklist row and the
 * report button are built with this activity.
 */
package com.sylenex.activity;

import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.common.lib.util.Logger;
import com.sylenex.R;
import com.sylenex.util.AppUtils;
import com.sylenex.widget.JuboListener;

import java.util.HashMap;
import java.util.Map;

public class ChatSettingActivity extends BaseActivity2 implements JuboListener{

    private RelativeLayout blacklistLayout;
    ImageButton reportButton;

    /**
     * Read once in onCreate before any request; every request sends it as bid.
     */
    String targetUserId;
    boolean isBlacklisted = false;
    
    private String logTag = "ChatSettingActivity";
    
    /**
     * isAdd picks the action, true for 2027 and false for 2028, with the same uid and bid pair;
     * the replies only show a toast and leave isBlacklisted as it was.
     */
    private void updateBlacklist(boolean isAdd) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", AppUtils.getUid(this));
        params.put("bid", targetUserId);
        if (isAdd) {
            getDataFromServer(2027, params,
                    true);
        } else {
            getDataFromServer(2028, params,
                    true);
        }
    }
    
    private void loadBlacklistStatus(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", AppUtils.getUid(this));
        params.put("bid", targetUserId);
        getDataFromServer(2029, params,
                true);
    }
    
    private void initViews(){
        blacklistLayout = (RelativeLayout) findViewById(R.id.chsetting_blacklist_layout);
        reportButton = (ImageButton) findViewById(R.id.report_button);
        blacklistLayout.setOnClickListener(new BlacklistClickListener(this));
        reportButton.setOnClickListener(new ReportClickListener(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_setting);
        initTitleView(this, R.drawable.ic_back, "聊天设置");
        
        // Must be read before loadBlacklistStatus below, which sends it.
        targetUserId = getIntent().getStringExtra("uid");
        
        applyStatusBar(this);
        initViews();
        
        loadBlacklistStatus();
    }

    @Override
    public void onDataAcquiredSuccess(int action, int code, String message,
            String json) {
        switch (action) {
            case 2029:
                Logger.e(logTag, "data = " + json);
                if(code == 100){
                    // The reply body is compared with the literal text true; any other body,
                    // including null, counts as not blacklisted.
                    if("true".equals(json)){
                        isBlacklisted = true;
                    }else{
                        isBlacklisted = false;
                    }
                }else{
                    // On a failed status the earlier isBlacklisted value is kept.
                    showToast(message);
                }
                break;
            case 2027:
                if(code == 100){
                    showToast("拉黑成功");
                }else{
                    showToast("拉黑失败");
                }
                break;
            case 2028:
                if(code == 100){
                    showToast("取消拉黑成功");
                }else{
                    showToast("取消拉黑失败");
                }
                break;
            case 2003:
                if (code == 100) {
                    showToast("举报成功！");
                } else {
                    showToast("举报失败，请重试！");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the report from the callback's user, item and category; siteid and classid become
     * strings by concatenation, so classid 3 is sent as 3.
     */
    @Override
    public void onClickJuboBtn(String suid, String pid, int classid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", AppUtils.getUid(this));
        params.put("siteid", AppUtils.getSiteId(this) + "");
        params.put("classid", classid + "");
        params.put("pid", pid);
        params.put("suid", suid);
        getDataFromServer(2003, params, false);
    }

}
