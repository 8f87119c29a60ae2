/*
 * Shows the app's settings screen and routes each tap on its rows to a local action, another
 * screen or a network request. onCreate inflates the layout, fills in the cache size and installed
 * version name, and sets the push toggle image from stored preferences, and then onClick
 * dispatches by view id. The push state is kept both in the "push_switch" preference and in the
 * isPush field, and each toggle updates both along with the image. Version checking sends a POST
 * request, compares the reply's version name with the installed one, and offers a download dialog
 * when the remote version is higher.
 */
package com.sylenex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sylenex.activity.LoginActivity;
import com.sylenex.service.UpdataService;
import com.sylenex.util.DataCleanManager;
import com.sylenex.util.SharePreferenceUtil;
import com.sylenex.util.UpdateManager;
import com.sylenex.util.Util;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能: 实现整个应用程序的设置界面。
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private String tag = "SettingActivity";
    //	控件类
    private RelativeLayout del_cache_rl;
    //头部返回按钮
    private LinearLayout back_ll;
    //推送开关按钮
    private ImageButton push_button;

    /**
     * This row is disabled while a version check is pending and re-enabled by whichever response
     * callback runs, so repeated taps cannot start overlapping requests.
     */
    private RelativeLayout version_rl;

    private RelativeLayout feedback_layout;
    //	视图类

    /**
     * 清除缓存/退出登录
     */
    private TextView del_cache;
    private Button user_logout;
    /**
     * 当前版本号
     */
    private TextView version;
    /**
     * Created on the first version check and reused by later checks.
     */
    private AsyncHttpClient client;
    private PackageManager pm;//得到PackageManager对象
    private SharePreferenceUtil sharePreferenceUtil;
    /**
     * Held in a field so the dialog's own button listeners, created inside the response callback,
     * can dismiss it.
     */
    private Dialog dialog;
    private RelativeLayout aboutus_layout;
    /**
     * Mirrors the "push_switch" preference so that onClick can toggle without reading storage
     * again. A value of 0 means off, and any other value shown at startup counts as on.
     */
    private int isPush;// 是否推送：1是0否

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // This helper is bound to the "setting_data" preference store, and every read and write of
        // "push_switch" in this class goes through it.
        sharePreferenceUtil = new SharePreferenceUtil(
                SettingActivity.this, "setting_data");

        back_ll = (LinearLayout) findViewById(R.id.back_ll);
        back_ll.setOnClickListener(this);

        del_cache = (TextView) findViewById(R.id.del_cache);
        // The cache size is read once here, and it is read again only after the clear-cache row is
        // tapped.
        del_cache.setText(DataCleanManager.getCacheData(this));

        user_logout = (Button) findViewById(R.id.user_logout);
        user_logout.setOnClickListener(this);

        version = (TextView) findViewById(R.id.version);
        // If the package lookup fails, getVersion returns null.
        version.setText(getVersion());

        push_button = (ImageButton) findViewById(R.id.push_button);
        push_button.setOnClickListener(this);

        del_cache_rl = (RelativeLayout) findViewById(R.id.del_cache_rl);
        del_cache_rl.setOnClickListener(this);

        version_rl = (RelativeLayout) findViewById(R.id.version_rl);
        version_rl.setOnClickListener(this);

        feedback_layout = (RelativeLayout) findViewById(R.id.feedback_layout);
        feedback_layout.setOnClickListener(this);

        aboutus_layout = (RelativeLayout) findViewById(R.id.rl_aboutus);
        aboutus_layout.setOnClickListener(this);

        // 是否推送
        isPush = sharePreferenceUtil.getIntParameter("push_switch");
        // Only an exact 0 shows the off image. Any other stored value shows on, but a later tap
        // writes back only 0 or 1.
        if (isPush == 0) {
            push_button.setImageResource(R.drawable.setting_off);
        } else {
            push_button.setImageResource(R.drawable.setting_on);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back_ll:
                finish();
                break;
            case R.id.push_button:
                // 切换消息推送
                if (isPush == 0) {
                    // Preference, image and field are all updated together, so the next tap sees
                    // the new state without reading the preference again.
                    sharePreferenceUtil.setIntParameter("push_switch", 1);
                    push_button.setImageResource(R.drawable.setting_on);
                    isPush = 1;
                } else {
                    sharePreferenceUtil.setIntParameter("push_switch", 0);
                    push_button.setImageResource(R.drawable.setting_off);
                    isPush = 0;
                }
                break;
            case R.id.version_rl:
                // This is disabled before the request is sent. Re-enabling happens only in the
                // callbacks, in the finally block on success or in onFailure.
                version_rl.setEnabled(false);
                checkVersion();
                break;
            case R.id.del_cache_rl:
                // After clearing, the size is computed again rather than set to zero, so the label
                // shows whatever cache is still left.
                DataCleanManager.cleanImageCache(this);
                del_cache.setText(DataCleanManager.getCacheData(this));
                break;
            case R.id.rl_aboutus:
                String httpurl = "http://apiq.lifeapp.example/about/aboutus";
                Intent intent_au = new Intent(this, WebViewActivity.class);
                intent_au.putExtra("url", httpurl);
                startActivity(intent_au);
                break;
            case R.id.feedback_layout:

                Intent intent_fb = new Intent(this, FeedBackActivity.class);
                startActivity(intent_fb);

                break;
            case R.id.user_logout:
                // Clears the login state and sets the stored token to an empty string before the
                // login screen opens.
                Util.loginOut(this);
                Util.SetRongCloudToken(this,"");
                Intent intent = new Intent(this, LoginActivity.class);
                // NEW_TASK together with CLEAR_TASK removes every activity in the current task, so
                // Back from the login screen cannot return to this settings screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            default:
                break;
        }
    }

    /**
     * 联网验证版本信息
     */
    private void checkVersion() {
        // This local RequestParams hides the pm field of the same name inside this method.
        RequestParams pm = new RequestParams();
        pm.put("clienttype", "android");
        pm.put("appid", "YOUR_APP_ID");
        if (client == null) {
            client = new AsyncHttpClient();
        }
        client.post("https://w.lifeapp.example/port.php/MemberCenter/getVersionCheck", pm,
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        // The response callbacks run on the thread that owns the looper the
                        // request was started from. Because the request starts in onClick on the
                        // UI thread, the Toasts and view changes here are allowed.
                        Log.d("xxx", "responseString>>>>>>>>>>>>" + s);
                        try {
                            JSONObject pJsonObject = new JSONObject(s);
                            // "Code" is read as a string and then parsed, so a value that is not
                            // numeric throws NumberFormatException. That exception is caught below
                            // and reported as "already the latest version".
                            int mCode = Integer.parseInt(pJsonObject.getString("Code"));
                            if (mCode == 100) {
                                JSONObject pJO = pJsonObject.getJSONObject("Data");
                                final String internetvc = pJO.getString("title");
                                final String url = pJO.getString("url");
                                // Both version names lose their dots before the comparison. For
                                // example, a remote "1.3.0" becomes 130 and a local "1.2.3"
                                // becomes 123, so the dialog is offered. A name with other
                                // non-digit characters makes the parse throw, and that case ends
                                // in the "latest version" toast.
                                if (versionToInt(internetvc) > versionToInt(getVersion())) {
                                    dialog = new AlertDialog.Builder(SettingActivity.this).create();
                                    // show() runs first so the dialog's window has its default
                                    // content before setContentView replaces it with the custom
                                    // prompt layout. The views are then looked up in that layout.
                                    dialog.show();
                                    dialog.getWindow().setContentView(R.layout.dialog_prompt);
                                    TextView title = (TextView) dialog.getWindow().findViewById(R.id.tv_title);
                                    title.setText("是否下载更新？");
                                    dialog.getWindow().findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.getWindow().findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            // The download URL reaches both the UpdataService
                                            // intent extra and UpdateManager.AppUpdate, and the
                                            // dialog closes once both have been started.
                                            Intent intent = new Intent(SettingActivity.this, UpdataService.class);
                                            intent.putExtra("url", url);
                                            SettingActivity.this.startService(intent);//启动服务
                                            UpdateManager manager = new UpdateManager(SettingActivity.this);
                                            //注意在这里进行更新操作
                                            manager.AppUpdate(url);
                                            dialog.dismiss();
                                        }
                                    });
                                } else {
                                    Toast.makeText(SettingActivity.this, "当前已经是最新版本", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(SettingActivity.this, "请求失败", Toast.LENGTH_SHORT)
                                        .show();
                            }

                        } catch (NumberFormatException e) {
                            Toast.makeText(SettingActivity.this, "当前已经是最新版本", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        } catch (JSONException e) {
                            Toast.makeText(SettingActivity.this, "当前已经是最新版本", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        } finally {
                            // The finally block re-enables the row on every path through
                            // onSuccess, including the parse failures caught above.
                            version_rl.setEnabled(true);
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        Toast.makeText(SettingActivity.this, "检测失败", Toast.LENGTH_SHORT)
                                .show();
                        // A network or HTTP failure lands here instead of onSuccess, so the row
                        // has to be re-enabled here as well.
                        version_rl.setEnabled(true);
                    }
                });


    }

    /**
     * 获得当前版本名
     */
    public String getVersion() {
        // The value returned is versionName, not the numeric version code. It stays null if the
        // package lookup throws, because the exception is only logged.
        String versionCode = null;

        //获取packagemanager的实例
        PackageManager packageManager = null;
        PackageInfo packInfo = null;
        try {
            packageManager = getPackageManager();
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionCode = packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Strips every dot and parses the remaining digits as one integer, for example "2.0.1" becomes
     * 201. Any character other than a digit or a dot, or an empty result, makes Integer.parseInt
     * throw NumberFormatException.
     */
    private int versionToInt(String version) {

        String temp = version.trim().replace(".", "");

        return Integer.parseInt(temp);//返回整形

    }
}
