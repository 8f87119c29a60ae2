/*
 * Lets the user report a user or a post. Six radio buttons act as one exclusive group because each
 * tap unchecks them all, and the chosen reason (1 to 6) is stored in mIndex. The submit button
 * posts uid, siteid and classid, plus a target chosen by which constructor ran: suid for a user,
 * or tid or pid for a post. A server Code of 100 shows a success toast. Any response that arrives
 * closes the dialog.
 */
package com.sylenex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sylenex.R;
import com.sylenex.util.Util;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportDialog extends Dialog implements View.OnClickListener{

    private String tag = "ReportDialog";
    private Context mContext = null;
    private RadioButton r1;
    private RadioButton r2;
    private RadioButton r3;
    private RadioButton r4;
    private RadioButton r5;
    private RadioButton r6;
    private Button b1;
    private Button b2;
    /**
     * 0 means no reason chosen yet, and submit refuses with a toast. Values 1 to 6 match the six
     * buttons.
     */
    private int mIndex = 0;

    /**
     * These stay empty unless the post constructor sets them; suid stays empty unless the user
     * constructor sets it.
     */
    String mtid = "";
    String mpid = "";
    String suid = "";

    private ReportDialog cld;

    private AsyncHttpClient client;

    public ReportDialog(Context context, int theme,String _suid){
        super(context, theme);
        this.setContentView(R.layout.dialog_report);
        mContext = context;
        suid = _suid;
        cld = this;

        // The layout is set first, so InitView can find the buttons.
        InitView();
        client = new AsyncHttpClient();
    }

    public ReportDialog(Context context, int theme,String _tid,String _pid){
        super(context, theme);
        this.setContentView(R.layout.dialog_report);
        mContext = context;
        mtid = _tid;
        mpid = _pid;
        cld = this;

        InitView();
        client = new AsyncHttpClient();
    }

    public void InitView(){
        r1 = (RadioButton)findViewById(R.id.radioButton1);
        r1.setOnClickListener(this);
        r2 = (RadioButton)findViewById(R.id.radioButton2);
        r2.setOnClickListener(this);
        r3 = (RadioButton)findViewById(R.id.radioButton3);
        r3.setOnClickListener(this);
        r4 = (RadioButton)findViewById(R.id.radioButton4);
        r4.setOnClickListener(this);
        r5 = (RadioButton)findViewById(R.id.radioButton5);
        r5.setOnClickListener(this);
        r6 = (RadioButton)findViewById(R.id.radioButton6);
        r6.setOnClickListener(this);
        b1 = (Button)findViewById(R.id.button1);
        b1.setOnClickListener(this);
        b2 = (Button)findViewById(R.id.button2);
        b2.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button1:
                cld.dismiss();
                break;
            // Clearing all six and then checking one leaves exactly one checked. For example,
            // tapping r3 after r1 leaves only r3 checked and mIndex 3.
            case R.id.radioButton1:
                RadioGroupState();
                r1.setChecked(true);
                mIndex = 1;
                break;
            case R.id.radioButton2:
                RadioGroupState();
                r2.setChecked(true);
                mIndex = 2;
                break;
            case R.id.radioButton3:
                RadioGroupState();
                r3.setChecked(true);
                mIndex = 3;
                break;
            case R.id.radioButton4:
                RadioGroupState();
                r4.setChecked(true);
                mIndex = 4;
                break;
            case R.id.radioButton5:
                RadioGroupState();
                r5.setChecked(true);
                mIndex = 5;
                break;
            case R.id.radioButton6:
                RadioGroupState();
                r6.setChecked(true);
                mIndex = 6;
                break;
            case R.id.button2:
                if (mIndex == 0) {
                    Toast.makeText(mContext, "请选择举报理由", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    SendReport(mIndex);
                }
                break;
        }
    }

    public void RadioGroupState() {
        r1.setChecked(false);
        r2.setChecked(false);
        r3.setChecked(false);
        r4.setChecked(false);
        r5.setChecked(false);
        r6.setChecked(false);
    }

    private void SendReport(int _int){

        RequestParams params = new RequestParams();
        params.put("uid", Util.getUid(mContext));
        params.put("siteid", Util.getSiteId(mContext));
        params.put("classid", _int);
        // When Util.isNull(suid) is false, only suid is sent. Otherwise tid is sent if it is
        // non-empty, else pid. For example, tid "" and pid "55" send pid=55.
        if (!Util.isNull(suid)){
            params.put("suid", suid);
        }else{
            if(mtid.length() != 0)
                params.put("tid",mtid);
            else
                params.put("pid", mpid);
        }
        // The post is asynchronous; the dialog stays open until a callback below runs.
        client.post("http://w.lifeapp.example/port.php/MemberCenter/setJubaoInsert", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {

                    // Code is read as a string and then parsed. "100" means success, and any other
                    // number means failure. A missing or non-numeric Code is caught and only
                    // printed, with no toast.
                    int code = Integer.parseInt(new JSONObject(responseString)
                            .getString("Code"));
                    if (code == 100) {
                        Toast.makeText(mContext, "举报成功", Toast.LENGTH_LONG)
                                .show();
                    } else {
                        Toast.makeText(mContext, "举报失败", Toast.LENGTH_LONG)
                                .show();
                    }
                } catch (NumberFormatException e) {

                    e.printStackTrace();
                } catch (JSONException e) {

                    e.printStackTrace();
                } finally {
                    // Dismisses after every successful HTTP response, even when parsing failed.
                    cld.dismiss();
                }
            }

            // On an HTTP failure nothing runs, so the dialog stays open with no message and can be
            // submitted again.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }
        });
    }
}
