/*
 * Lets the user choose the current city from a grid filled by a server request. onCreate first
 * records the stored site id, then shows a loading dialog and calls getCity. The response fills
 * cityArrayList, marks the matching entry as select, writes each city to SiteDB and posts message
 * 0 so the handler attaches gridViewAdapter. Tapping a grid item, or the right button, stores the
 * chosen city's id, pinyin and name through Util and broadcasts "city_changed" when the id differs
 * from the stored one. When the screen was opened after login, it then goes on to MainActivity.
 * The adapter highlights the cell at select, so select must remain a valid index into
 * cityArrayList.
 */
package com.sylenex;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sylenex.bean.City;
import com.sylenex.db.SiteDB;
import com.sylenex.util.SharePreferenceUtil;
import com.sylenex.util.Util;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：切换城市。
 */
public class SwitchCityActivity extends BaseActivity implements View.OnClickListener {

    private String tag = "SwitchCityActivity";

    private GridView city_gridview;

    /**
     * Filled once from the getCity response in server order; its indices match grid positions and
     * select.
     */
    private ArrayList<City> cityArrayList = new ArrayList<City>();

    /**
     * Starts at 0, so the first city is highlighted when no entry matches the stored site id.
     */
    private int select = 0;//当前选中城市索引
    /**
     * Set from Util before getCity runs, so the response loop can find the current city's index;
     * grid taps overwrite it.
     */
    private int siteid = 0;
    private LinearLayout back_ll;
    private Button right;//切换按钮
    private Dialog loadingDialog;

    private SharePreferenceUtil sharePreferenceUtil;

    /**
     * 我的账号
     */
    private String uid;

    /**
     * Message 0 attaches the adapter once the list is built; message 1 recolors the right button.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                city_gridview.setAdapter(gridViewAdapter);
            } else if (msg.what == 1) {
                right.setTextColor(getResources().getColor(R.color.select_city_text_selected));
            }

            super.handleMessage(msg);
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_switch_city);
        city_gridview = (GridView) findViewById(R.id.city_gridview);
        right = (Button) findViewById(R.id.right);
        right.setOnClickListener(this);

        city_gridview.requestFocus();
        back_ll = (LinearLayout) findViewById(R.id.back_ll);
        back_ll.setOnClickListener(this);


        // Reads the "myaccount" preferences file.
        sharePreferenceUtil = new SharePreferenceUtil(SwitchCityActivity.this, "myaccount");

        city_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Updates select and siteid and redraws the grid, so the tapped cell is
                // highlighted even when it is already the current city.
                select = position;
                siteid = cityArrayList.get(position).getSiteId();
                gridViewAdapter.notifyDataSetChanged();

                //如果当前切换的城市和原来的城市不一样，发送广播通知
                if (cityArrayList.get(select).getSiteId() != Util.getSiteId(SwitchCityActivity.this)) {

                    Util.setSiteId(SwitchCityActivity.this, cityArrayList.get(select).getSiteId());
                    Util.setSitePY(SwitchCityActivity.this, cityArrayList.get(select).geteName());
                    Util.setSiteName(SwitchCityActivity.this, cityArrayList.get(select).getName());

                    Intent intent = new Intent("city_changed");
                    SwitchCityActivity.this.sendBroadcast(intent);

                    goMainIfLogin();
                    finish();

                }
            }
        });
        // Dismissed in both getCity callbacks, whatever the outcome.
        loadingDialog = Util.getLoadDialog(SwitchCityActivity.this);
        loadingDialog.show();

        // Must run before getCity so the loop in onSuccess can compare each entry's id with it.
        siteid = Util.getSiteId(SwitchCityActivity.this);//当前选择siteid

        try {
            getCity();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getCity() throws JSONException {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("device_type", "Android");
        // Sends the app's version code from Util together with the device type.
        params.put("versions",Util.getVersionCode());

        client.post("http://w.lifeapp.example/port.php/MemberCenter/getSite.html",params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, org.apache.http.Header[] headers,
                                  String responseString) {
                JSONObject pJsonObject;
                try {
                    pJsonObject = new JSONObject(responseString);
                    // Only Code 100 fills the list; any other code just closes the dialog and
                    // leaves the grid empty.
                    int code = Integer.parseInt(pJsonObject.getString("Code"));
                    if (code == 100) {

                        JSONArray pJA = pJsonObject.getJSONArray("Data");
                        SiteDB siteDB = new SiteDB(SwitchCityActivity.this);
                        for (int i = 0; i < pJA.length(); i++) {
                            JSONObject pJO = pJA.getJSONObject(i);

                            // Example: with a stored siteid of 12 and the third entry's id equal
                            // to 12, select becomes 2 and that cell is drawn highlighted.
                            if (pJO.getInt("id") == siteid) {
                                select = i;
                            }
                            City city = new City();
                            city.setSiteId(pJO.getInt("id"));
                            city.setName(pJO.getString("title"));
                            city.setPoint(pJO.getString("point"));
                            city.seteName(pJO.getString("pinyin"));
                            cityArrayList.add(city);
                            // Every city in the response goes to SiteDB through saveRecent, and
                            // the database is closed after the loop.
                            siteDB.saveRecent(city);
                        }
                        siteDB.close();
                        // The adapter is attached only after the whole list is built, so getCount
                        // never sees a partial list.
                        handler.sendEmptyMessage(0);
                    }

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs after success, after a non-100 code and after parse errors alike.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, org.apache.http.Header[] headers,
                                  String responseString, Throwable throwable) {
                Toast.makeText(SwitchCityActivity.this, "获取城市失败", Toast.LENGTH_SHORT).show();
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.right:
                //如果当前切换的城市和原来的城市不一样，发送广播通知
                if (!cityArrayList.isEmpty()
                        && cityArrayList.get(select).getSiteId() != Util.getSiteId(SwitchCityActivity.this)) {

                    Util.setSiteId(SwitchCityActivity.this, cityArrayList.get(select).getSiteId());
                    Util.setSitePY(SwitchCityActivity.this, cityArrayList.get(select).geteName());
                    Util.setSiteName(SwitchCityActivity.this, cityArrayList.get(select).getName());

                    Intent intent = new Intent("city_changed");
                    SwitchCityActivity.this.sendBroadcast(intent);

                }
                // Runs whether or not the city changed, so confirming the current city after login
                // still opens the main screen.
                goMainIfLogin();
                finish();
                break;
            case R.id.back_ll:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * 登录后选城市（isLogin）时，选好城市后进入主界面
     */
    private void goMainIfLogin() {
        // Requires both the isLogin extra and a stored site id other than 0.
        if (getIntent().getBooleanExtra("isLogin", false) && Util.getSiteId(this) != 0) {
            startActivity(new Intent(this, com.sylenex.activity.MainActivity.class));
        }
    }

    BaseAdapter gridViewAdapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            // Recycled cells are reused, so the color and text below are always reset for the new
            // position.
            if (convertView == null) {
                convertView = LayoutInflater.from(SwitchCityActivity.this).inflate(R.layout.city_gridview_item, null);
            }

            TextView textView = (TextView) convertView.findViewById(R.id.city_textview);
            // Only the cell at select gets the selected color; all other cells are reset to the
            // plain color.
            if (position == select) {
                textView.setTextColor(getResources().getColor(R.color.select_city_text_selected));

            } else {
                textView.setTextColor(getResources().getColor(R.color.color_666666));

            }

            textView.setText(cityArrayList.get(position).getName());
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // getItem returns the position and getItemId always returns 0; the click listener
            // ignores both and reads cityArrayList directly.
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return cityArrayList.size();
        }
    };

}
