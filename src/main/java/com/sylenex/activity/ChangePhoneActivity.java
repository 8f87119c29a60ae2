/*
 * Lets a signed-in user bind a new phone number. A valid number on the code button sends an SMS
 * code request (action 1001), reveals the SMS section and starts one-second countdowns that lock
 * the resend and voice-call buttons. Entering more than three code characters enables submit,
 * which sends uid, mobile and auth_code as action 2025. Both replies arrive in
 * onDataAcquiredSuccess, split by action number and, for 1001, by codeType, which is set just
 * before each code request. Helper classes for input, countdowns and the voice dialog are built
 * with this activity and can reach its package-visible fields.
 */
package com.sylenex.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.common.lib.util.StringUtils;
import com.sylenex.R;
import com.sylenex.util.AppUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ChangePhoneActivity extends BaseActivity2 implements TextWatcher,
        View.OnClickListener {

    /** 验证码编号！1 短信验证码 2 语音验证码 */
    private int codeType = 1;
    /** 提交按钮 */
    private Button submitButton;
    /** 重发短信验证码 */
    Button resendSmsButton;
    /** 语音验证码 */
    Button voiceCallButton;
    private EditText codeEdit;
    EditText phoneEdit;
    /** 获取验证码！ 短信和语言验证码 */
    Button getCodeButton;
    /** 短信提示中布局 */
    private View hintLayout;

    /** 短信验证码剩余时间 */
    int smsWaitSeconds = 30;
    /** 语音验证码剩余时间 */
    int voiceWaitSeconds = 15;

    /**
     * Each start countdown call replaces these references with a new task on a fresh Timer, so
     * only the latest task of each kind is reachable from here.
     */
    TimerTask smsTimerTask;
    TimerTask voiceTimerTask;

    /** 输入限制 监听器 */
    private TextWatcher phoneInputWatcher = new PhoneInputWatcher(this);

    /**
     * Must run after setContentView in onCreate so every lookup finds its view; the SMS section
     * layout is not cached here and is looked up again in onClick.
     */
    private void initViews() {
        resendSmsButton = (Button) findViewById(R.id.resend_sms_button);
        resendSmsButton.setOnClickListener(this);

        hintLayout = findViewById(R.id.sms_hint_layout);

        voiceCallButton = (Button) findViewById(R.id.voice_call_button);
        voiceCallButton.setOnClickListener(this);

        getCodeButton = (Button) findViewById(R.id.code_button);
        phoneEdit = (EditText) findViewById(R.id.phone_edit);
        codeEdit = (EditText) findViewById(R.id.code_edit);
        submitButton = (Button) findViewById(R.id.submit_button);

        getCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        phoneEdit.addTextChangedListener(phoneInputWatcher);
        // This activity's own onTextChanged watches only the code field, so the submit button
        // state depends on the code length alone.
        codeEdit.addTextChangedListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);
        initTitleView(this, R.drawable.ic_back, "更改绑定手机号");
        applyStatusBar(this);
        initViews();
    }

    @Override
    public void onDataAcquiredSuccess(int action, int code, String message,
            String json) {
        // Action numbers identify the request: 1001 for either kind of code request and 2025 for
        // the change itself; a server code of 100 counts as success in both.
        switch (action) {
            case 1001:
                if (codeType == 1) {
                    if (code == 100) {
                        showToast("我们已发送一条验证短信到您的手机,请注意查收");
                        // setCodeTimeLast is reached only after the server accepts the request,
                        // never on failure.
                        setCodeTimeLast();
                    } else {
                        showToast("获取验证码失败");
                    }
                } else if (codeType == 2) {
                    if (code == 100) {
                        showToast("我们即将呼叫您的电话,请注意接听");
                        setCodeTimeLast();
                    } else {
                        showToast("获取验证码失败");
                    }
                }
                break;
            case 2025:
                if (code == 100) {
                    showToast("更改成功");
                    // The stored number is read from phoneEdit when the reply arrives, not taken
                    // from the request parameters.
                    AppUtils.SetUserPhone(this, phoneEdit.getText().toString());
                    finish();
                } else {
                    // On failure the server's own message is shown unchanged.
                    showToast(message);
                }
                break;
            default:
                break;
        }
    }

    /** 更改绑定手机 */
    private void submitChangePhone() {
        // Sends the fields without checking them again; onClick checks the phone format and that
        // the code is non-empty before calling this.
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", AppUtils.getUid(this));
        params.put("mobile", phoneEdit.getText().toString());
        params.put("auth_code", codeEdit.getText().toString());

        getDataFromServer(2025, params, false);
    }

    /** 请求语音验证码 */
    final void requestVoiceCode() {
        // Set before sending so the shared 1001 reply shows the call toast instead of the SMS
        // toast.
        codeType = 2;
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", phoneEdit.getText().toString());
        params.put("type", "voice");
        // The extra type=voice entry is the only difference from the SMS request.
        getDataFromServer(1001, params, false);
    }

    /** 请求短信验证码 */
    private void requestSmsCode() {
        codeType = 1;
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", phoneEdit.getText().toString());
        getDataFromServer(1001, params, false);
    }

    /** 短信验证码倒计时 */
    private void startSmsCountdown() {
        // This method only disables the button and starts ticking; the first tick runs at once
        // (delay 0), then every 1000 ms.
        resendSmsButton.setEnabled(false);
        resendSmsButton
                .setBackgroundResource(R.drawable.bg_white_btn_disabled);
        // A new Timer is created on every call, so each resend click starts its own timer.
        Timer timer = new Timer();
        smsTimerTask = new SmsCountdownTask(this);
        timer.schedule(smsTimerTask, 0, 1000);
    }

    /** 语音验证码倒计时 */
    final void startVoiceCountdown() {
        voiceCallButton.setEnabled(false);
        voiceCallButton
                .setBackgroundResource(R.drawable.bg_white_btn_disabled);
        Timer timer = new Timer();
        voiceTimerTask = new VoiceCountdownTask(this);
        timer.schedule(voiceTimerTask, 0, 1000);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Four or more characters enables submit: typing 123 keeps it gray, 1234 turns it blue.
        // The text is read from codeEdit, not from s.
        if (codeEdit.getText().toString().length() > 3) {
            submitButton.setEnabled(true);
            submitButton.setBackgroundResource(R.drawable.blue_button);
        } else {
            submitButton.setEnabled(false);
            submitButton.setBackgroundResource(R.drawable.bg_gray_btn_disabled);
        }
    }

    /**
     * Required by TextWatcher and left empty, as is afterTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /** 点击事件 */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 获取验证码事件
            case R.id.code_button:
                // First request: hide the get-code button and hint, show the SMS section, and
                // start both countdowns together so resend and voice are locked from the start.
                if (AppUtils.isValidPhone(phoneEdit.getText().toString())) {

                    requestSmsCode();
                    getCodeButton.setVisibility(View.GONE);
                    hintLayout.setVisibility(View.GONE);
                    findViewById(R.id.sms_layout).setVisibility(View.VISIBLE);
                    startSmsCountdown();
                    startVoiceCountdown();

                } else {
                    showToast("无效手机号！");
                }
                break;
            case R.id.submit_button:
                if (!AppUtils.isValidPhone(phoneEdit.getText().toString())) {
                    showToast("无效手机号！");
                } else if (StringUtils.isEmpty(codeEdit.getText().toString())) {
                    showToast("验证码不能为空！");
                } else {
                    submitChangePhone(); // 提交 更改手机号
                }
                break;
            case R.id.resend_sms_button:
                // A false result from checkCodeTimes stops the request before the phone number is
                // even checked.
                if (!checkCodeTimes()) {
                    showToast("今日您的短信验证码请求次数已达到上限！");
                    break;
                }
                if (AppUtils.isValidPhone(phoneEdit.getText().toString())) {
                    requestSmsCode();
                    startSmsCountdown();
                } else {
                    showToast("无效手机号");
                }
                break;
            case R.id.voice_call_button:
                // The voice path uses the same limit check and shows the same limit message as the
                // SMS path.
                if (!checkCodeTimes()) {
                    showToast("今日您的短信验证码请求次数已达到上限！");
                    break;
                }
                if (AppUtils.isValidPhone(phoneEdit.getText().toString())) {
                    // The custom layout is set on the window after show(), and its two buttons get
                    // confirm and cancel listeners that receive the dialog.
                    AlertDialog dialog = new AlertDialog.Builder(this).create();
                    dialog.show();
                    dialog.getWindow().setContentView(R.layout.dialog);
                    TextView title = (TextView) dialog.getWindow().findViewById(
                            R.id.dialog_info);
                    title.setText("亲，乐享城将给您拨打电话，通过语音播报验证码，请接听我们的来电。");
                    dialog.getWindow().findViewById(R.id.dialog_btn_1)
                            .setOnClickListener(
                                    new VoiceCallConfirmListener(this, dialog));
                    // This case sends no request itself; it only opens the dialog.
                    dialog.getWindow().findViewById(R.id.dialog_btn_2)
                            .setOnClickListener(
                                    new VoiceCallCancelListener(this, dialog));
                } else {
                    showToast("无效手机号");
                }
            default:
                break;
        }
    }
}
