/*
 * Shows the user's profile (avatar, sex, birthday, id, registration time) fetched with request
 * 2010 and lets the user change sex, birthday or avatar. Each change is saved through request
 * 2011, whose "tab" field names what changed. updateType records which change was sent last, so
 * the shared 2011 reply refreshes the right view. Sex comes from a two-option dialog and birthday
 * from a date dialog whose picker fills pickedYear, pickedMonth and pickedDay. The avatar comes
 * from an album activity whose result starts a delayed chain: upload key, token request 2006,
 * background JPEG compression, upload through the qiniu UploadManager, then 2011. avatarChanged
 * makes both back paths return result 6.
 */
package com.sylenex.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.common.lib.util.DeviceUtils;
import com.common.lib.util.ImageUtils;
import com.common.lib.util.Logger;
import com.common.lib.util.StringUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.sylenex.R;
import com.sylenex.model.entity.UserInfoVo;
import com.sylenex.util.AppUtils;
import com.sylenex.util.UserInfoHelper;
import com.sylenex.widget.CircleImageView;
import com.sylenex.widget.DatePicker;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ModificationMyInfoActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = ModificationMyInfoActivity.class.getSimpleName();
    private TextView uidText;
    private RelativeLayout avatarLayout;
    private TextView nameText;
    private CircleImageView avatarView;
    private ImageView arrowImage;
    private RelativeLayout sexLayout;
    TextView sexText;
    private RelativeLayout birthdayLayout;
    private TextView birthdayText;
    private TextView regTimeText;

    /**
     * The last confirmed birthday, where 0 means not set. These preset the date dialog and are
     * overwritten after a successful birthday update.
     */
    private int ageYear;
    private int ageMonth;
    private int ageDay;
    AlertDialog dateDialog;
    /**
     * Set by the picker's onChange, which the date dialog's own setYear/setMonth/setDay already
     * fire when it opens, so a confirm without any change sends the date the picker shows.
     */
    int pickedYear; //选中的年
    int pickedMonth; //选中的月
    int pickedDay; //选中的日
    AlertDialog avatarDialog;
    private String qiniuKey;
    /**
     * A single field, so a 2011 reply is always read against the most recent update call,
     * whichever request it answers.
     */
    private int updateType = 0; //修改类型：0-初始、1-修改生日、2-修改性别、3-修改头像

    /**
     * Kept so the 2011 reply can show the sex that was sent, since the reply itself is not parsed.
     */
    private String sexValue = null; //选中的性别
    private UserInfoHelper userInfoHelper;
    private String picPath; //图片本地存储路径
    Bitmap avatarBitmap; //头像
    /**
     * Calendar.MONTH counts from zero, hence the +1; a date in March gives pickedMonth 3.
     */
    com.sylenex.widget.OnDateChangeListener dateChangeListener = new com.sylenex.widget.OnDateChangeListener() {
        @Override
        public void onChange(Date date) {
            Calendar selected = Calendar.getInstance();
            selected.setTime(date);
            pickedYear = selected.get(Calendar.YEAR);
            pickedMonth = selected.get(Calendar.MONTH) + 1;
            pickedDay = selected.get(Calendar.DAY_OF_MONTH);
        }
    };
    /**
     * Set when a new bitmap is picked and again when the upload succeeds; it is never cleared
     * inside this activity.
     */
    private boolean avatarChanged = false;

    private void showUserInfo(UserInfoVo userInfoVo) {
        // The suffix added to the avatar URL asks for a 100 by 100 image, matching the size passed
        // to loadDrawable.
        if(!StringUtils.isEmpty(userInfoVo.getAvatar())){
            ImageUtils.loadDrawable(ModificationMyInfoActivity.this, avatarView, userInfoVo.getAvatar() + "?imageView2/1/w/100/h/100", 100, 100);
        }
        // Only "1" and "2" map to a sex; any other value, including null, shows as unknown.
        if ("1".equals(userInfoVo.getSex())) {
            sexText.setText("男");
        } else if ("2".equals(userInfoVo.getSex())) {
            sexText.setText("女");
        } else {
            sexText.setText("未知");
        }

        uidText.setText(AppUtils.getUid(this));

        String ageYearstr = userInfoVo.getAge_y();
        String ageMonthstr = userInfoVo.getAge_m();
        String ageDaystr = userInfoVo.getAge_d();
        // The birthday text is set only when the year is present. An empty month or day becomes 0
        // in the fields below.
        if (!StringUtils.isEmpty(ageYearstr)) {
            ageYear = Integer.parseInt(ageYearstr);
            birthdayText.setText(ageYearstr + "-" + ageMonthstr + "-" + ageDaystr);
        } else {
            ageYear = 0;
        }

        if (!StringUtils.isEmpty(ageMonthstr)) {
            ageMonth = Integer.parseInt(ageMonthstr);
        } else {
            ageMonth = 0;
        }

        if (!StringUtils.isEmpty(ageDaystr)) {
            ageDay = Integer.parseInt(ageDaystr);
        } else {
            ageDay = 0;
        }

        // Registration time is parsed as an int before formatting, so a missing or non-numeric
        // value throws NumberFormatException.
        regTimeText.setText(AppUtils.getTimeFormat(Integer.parseInt(userInfoVo.getRegtime())));
    }

    /**
     * 延时上传头像
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            fetchUploadKey();
        }
    };

    /**
     * Upload chain: this key is kept in qiniuKey; 2006 returns a token; AvatarUploadTask
     * compresses the bitmap; uploadAvatarBytes stores it under the same key; the callback sends
     * the URL through 2011 with tab "avatar". The loading dialog shown here is closed when 2006
     * fails, when compression gives null, when the upload fails, or when 2011 answers for the
     * avatar.
     */
    final void fetchUploadKey(){
        showLoadDialog(false);
        // A fresh key is made for every attempt and kept in qiniuKey, so the key sent with 2006
        // and the key used for the upload are the same.
        qiniuKey = AppUtils.getQiNiuKey("avatar", 1);
        Map<String, String> map = new HashMap<String, String>();
        map.put("filekey", qiniuKey);
        getDataFromServer(2006, map, false);
    }

    /**
     * 选择男
     */
    private class SexMaleListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // avatarDialog is only assigned in showAvatarDialog, which also attaches this
            // listener, so it is never null here.
            avatarDialog.dismiss();
            updateSex("1");
        }
    }

    /**
     * 选择女
     */
    private class SexFemaleListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            avatarDialog.dismiss();
            updateSex("2");
        }
    }

    private class CancelAvatarListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            avatarDialog.dismiss();
        }
    }

    /**
     * Despite its name, this dialog offers the sex choice: tv_message picks "1", tv_title picks
     * "2", and tv_message_1 cancels. The content view is set after show(), and the listeners are
     * looked up from that window.
     */
    private void showAvatarDialog() {
        avatarDialog = new AlertDialog.Builder(this).create();
        avatarDialog.show();
        avatarDialog.getWindow().setContentView(R.layout.dialog_select_avatar);
        avatarDialog.getWindow().findViewById(R.id.tv_message).setOnClickListener(new SexMaleListener());
        avatarDialog.getWindow().findViewById(R.id.tv_title).setOnClickListener(new SexFemaleListener());
        avatarDialog.getWindow().findViewById(R.id.tv_message_1).setOnClickListener(new CancelAvatarListener());
    }

    private class DateCancelListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            dateDialog.dismiss();
        }
    }

    private class DateConfirmListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            updateBirthday();
        }
    }

    /**
     * wv_minute cancels, wv_second confirms and wv_hour is the picker. The change listener is
     * attached before the setters, so their calls reach onChange and fill pickedYear, pickedMonth
     * and pickedDay.
     */
    private void showDateDialog() {
        dateDialog = new AlertDialog.Builder(this).create();
        dateDialog.show();
        dateDialog.setContentView(R.layout.dialog_select_date);
        dateDialog.findViewById(R.id.wv_minute).setOnClickListener(new DateCancelListener());
        dateDialog.findViewById(R.id.wv_second).setOnClickListener(new DateConfirmListener());
        DatePicker datePicker = (DatePicker) dateDialog.getWindow().findViewById(R.id.wv_hour);
        datePicker.setOnChangeListener(dateChangeListener);
        if (ageYear == 0) { //没设置过生日
            // With no saved birthday, the picker moves 25 years back from the year it starts on;
            // month and day keep the picker's own values.
            datePicker.setYear(datePicker.getYear()-25);
        } else {
            datePicker.setYear(ageYear);
            datePicker.setMonth(ageMonth);
            datePicker.setDay(ageDay);
        }
    }

    /**
     * Sends whatever values the picker last reported; birthdayText and the age fields change only
     * when the 2011 reply comes back with code 100.
     */
    final void updateBirthday() {
        updateType = 1;
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", AppUtils.getUid(this));
        map.put("tab", "date");
        map.put("age_y", pickedYear + "");
        map.put("age_m", pickedMonth + "");
        map.put("age_d", pickedDay + "");
        getDataFromServer(2011, map, true);
    }

    final void updateSex(String sex) {
        sexValue = sex;
        updateType = 2;
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", AppUtils.getUid(getApplicationContext()));
        map.put("tab", "sex");
        map.put("sex", sex);
        getDataFromServer(2011, map, true);
    }

    /**
     * The last step of the upload chain; reply branch 3 closes the loading dialog opened by
     * fetchUploadKey.
     */
    final void updateAvatar(String avatar) {
        updateType = 3;
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", AppUtils.getUid(getApplicationContext()));
        map.put("tab", "avatar");
        map.put("avatar", avatar);
        getDataFromServer(2011, map, false);
    }

    /**
     * 将头像转成字节流后上传
     */
    private class AvatarUploadTask extends AsyncTask<Void, Void, byte[]> {
        private String token;

        public AvatarUploadTask(String token) {
            this.token = token;
        }

        @Override
        protected byte[] doInBackground(Void... params) {
            if (avatarBitmap == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return out.toByteArray();
        }

        @Override
        protected void onPostExecute(byte[] bys) {
            if (bys != null) {
                uploadAvatarBytes(bys, token);
            } else {
                dismissLoadDialog();
                showToast("上传失败，请重试！");
            }
        }
    }

    private class AvatarUploadCallback implements UpCompletionHandler {
        public AvatarUploadCallback(){
        }

        @Override
        public void complete(String key, ResponseInfo info, JSONObject jsonObject) {
            // On success the public URL for the uploaded key goes to the server as the new avatar.
            // On failure the loading dialog is closed and a toast is shown.
            if (info.isOK()) {
                avatarChanged = true;
                updateAvatar(AppUtils.getAvatarURL(key));
            } else {
                dismissLoadDialog();
                showToast("上传失败，请重试！");
            }
        }
    }

    /**
     * 调用七牛的sdk上传文件(字节流)
     */
    private void uploadAvatarBytes(byte[] bys, String qiNiuToken) {
        // Builds a new UploadManager for each call with connect timeout 20 and response timeout
        // 60. The bytes are stored under qiniuKey, and the options are null.
        Configuration config = new Configuration.Builder().connectTimeout(20).responseTimeout(60).build();
        UploadManager uploadManager = new UploadManager(config);
        uploadManager.put(bys, qiniuKey, qiNiuToken, new AvatarUploadCallback(), null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode 2 with non-null data is handled; requestCode is not checked. The file
        // must exist and be a regular file before it is decoded.
        if (data != null) {
            switch (resultCode) {
                case 2: //选取图片后返回
                    try {
                        picPath = data.getStringExtra("path"); // 获取路径
                        if (!StringUtils.isEmpty(picPath)) {
                            //查找到这个文件
                            java.io.File picFile = new File(picPath);
                            if (!picFile.exists() || !picFile.isFile()) {
                                Logger.e(TAG, "picFile.exists()  false !!!!!");
                            } else {
                                avatarBitmap = ImageUtils.originalImg(picFile);
                                if (avatarBitmap != null) {
                                    // The new bitmap is shown and avatarChanged is set before any
                                    // upload, and the upload chain starts 200 ms later through
                                    // handler.
                                    avatarChanged = true;
                                    avatarView.setImageBitmap(avatarBitmap);
                                    handler.sendEmptyMessageDelayed(0, 200);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any exception while reading the path or decoding is only printed, so the
                        // avatar stays unchanged with no message to the user.
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modification_my_info);
        initTitleView(this, R.mipmap.title_back, "修改资料");
        getLeftImg(this).setOnClickListener(this);
        userInfoHelper = new UserInfoHelper(this);
        findViews();
        loadUserInfo();
    }

    private void loadUserInfo() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", AppUtils.getUid(this));
        // The reply arrives under type 2010 and fills the views through showUserInfo.
        getDataFromServer(2010, params, true);
    }

    private void findViews() {
        avatarLayout = (RelativeLayout) findViewById(R.id.rl_avatar);
        nameText = (TextView) findViewById(R.id.tv_name);
        avatarView = (CircleImageView) findViewById(R.id.avatar);
        arrowImage = (ImageView) findViewById(R.id.iv_arrow);
        sexLayout = (RelativeLayout) findViewById(R.id.rl_sex);
        sexText = (TextView) findViewById(R.id.tv_sex);
        birthdayLayout = (RelativeLayout) findViewById(R.id.rl_birthday);
        birthdayText = (TextView) findViewById(R.id.tv_birthday);
        uidText = (TextView) findViewById(R.id.tv_uid);
        regTimeText = (TextView) findViewById(R.id.tv_reg_time);

        avatarLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left: //返回上一页
                if(avatarChanged){
                    setResult(6);
                }
                finish();
                break;
            case R.id.rl_avatar: //修改头像
                Intent intent = new Intent(this, PhoneAlbumActivity.class);
                // The album activity is started with request code 1 and openStyle 1; the picked
                // path comes back in onActivityResult under resultCode 2.
                intent.putExtra("openStyle", 1);
                startActivityForResult(intent, 1);
                break;
            case R.id.rl_sex: //修改性别
                showAvatarDialog();
                break;
            case R.id.rl_birthday: //修改生日
                showDateDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled here only after an avatar change; otherwise it falls through to
        // the default handling without setting a result.
        if(avatarChanged && keyCode == KeyEvent.KEYCODE_BACK){
            setResult(6);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onDataAcquiredSuccess(int type, int code, String message, String data) {
        switch (type) {
            case 2010: //获取个人信息
                // Data must be non-empty and not "[]" before parsing. On failure, the toast shows
                // a network error when offline and the server message otherwise.
                if (code == 100 && !StringUtils.isEmpty(data) && !"[]".equals(data)) {
                    UserInfoVo userInfoVo = JSON.parseObject(data, UserInfoVo.class);
                    showUserInfo(userInfoVo);
                } else{
                    if (!DeviceUtils.isNetworkAvailable(this)) {
                        showToast(getResources().getString(R.string.net_error));
                    }else {
                        showToast(message);
                    }
                }
                break;
            case 2011://修改用户资料
                if(code == 100) {
                    showToast("修改成功！");
                    if (updateType == 1) { //刷新生日
                        ageYear = pickedYear;
                        ageMonth = pickedMonth;
                        ageDay = pickedDay;
                        // A picked year of 0 updates the fields but leaves the shown text
                        // unchanged.
                        if (ageYear != 0) {
                            birthdayText.setText(ageYear + "-" + ageMonth + "-" + ageDay);
                        }
                    }else if (updateType == 2) { //刷新性别
                        if(!StringUtils.isEmpty(sexValue)){
                            // Any non-empty value other than "1" shows as female.
                            if ("1".equals(sexValue)) {
                                sexText.setText("男");
                            }else {
                                sexText.setText("女");
                            }
                        }
                    } else if (updateType == 3) { //刷新头像
                        dismissLoadDialog();
                        app.avatarUpdated = true;
                        app.clearRubbishPic();
                    }
               } else {
                   // Only the avatar path opened the loading dialog, in fetchUploadKey, so only it
                   // closes it on failure.
                   if (updateType == 3) {
                       dismissLoadDialog();
                   }
                   showToast("修改失败，请重试！");
               }
               break;

           case 2006: //获取上传图片的凭证
               if(code == 100 && !StringUtils.isEmpty(data) && !"[]".equals(data)) {
                   // The token is the first element of the returned JSON array and is passed on to
                   // the compression task.
                   String qiToken = JSON.parseArray(data, String.class).get(0);
                   new AvatarUploadTask(qiToken).execute(new Void[0]);
               } else {
                   dismissLoadDialog();
                   showToast("上传失败，请重试！");
               }
               break;

           default:
               break;
        }
    }
}
