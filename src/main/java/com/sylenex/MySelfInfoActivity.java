/*
 * Shows a profile page for the user whose uid Util.getUid returns: a header with avatar, name,
 * gender icon, points and level, and a two-page ViewPager of that user's threads and replies.
 * getMyInfo sends one request. Its response fills the shared user object and the two Status lists,
 * and then message 3 goes to the handler, which rebuilds both fragments and a fresh pager adapter.
 * Send and delete broadcasts swap in new lists and repeat that request. Page changes and the two
 * tab buttons go through the handler to restyle the tabs, and EventBus events, delivered only
 * while the activity is resumed, drive the collapsing header.
 */
package com.sylenex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sylenex.activity.ModificationMyInfoActivity;
import com.sylenex.adapter.MyInfoAdapter;
import com.sylenex.bean.Status;
import com.sylenex.bean.User;
import com.sylenex.fragment.MyReplyListFragment;
import com.sylenex.fragment.MyThemeListFragment;
import com.sylenex.util.Util;
import com.sylenex.widget.UnifyLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心
 */
public class MySelfInfoActivity extends FragmentActivity implements View.OnClickListener {
    static final private String TAG = "MySelfInfoActivity";
    private ImageView myinfo_top_back;// 返回按钮

    private ImageView iv_poster;
    private ImageView sex;// 性别图标
    private TextView poster;
    private TextView integral;// 积分
    private TextView level;// 等级
    private Button mBT1;// 主题按钮
    private Button mBT2;// 回帖按钮
    private ImageView mIv3;// 修改资料
    private View mV1;
    private View mV2;
    private ViewPager mPager; // 显示主题和回帖列表
    private FrameLayout loadingLayout;// 加载中视图
    private ImageView add_attention;
    private UnifyLayout unifyLayout;
    private MyInfoAdapter myInfoAdapter;
    /**
     * Thread entries parsed by getMyInfo and handed to MyThemeListFragment; on refresh the
     * receiver replaces this list rather than clearing it.
     */
    private ArrayList<Status> statusArrayList = new ArrayList<Status>();
    /**
     * Reply entries parsed by getMyInfo and handed to MyReplyListFragment, with the same
     * replace-on-refresh rule as the thread list.
     */
    private ArrayList<Status> statusArrayList1 = new ArrayList<Status>();
    /**
     * One shared object, overwritten field by field on each successful load, read by initTopView
     * and passed to the thread fragment.
     */
    private User user = new User();
    private int isListener = 0;
    private ProgressBar mProgressBar;
    /**
     * Last selected page, 0 or 1, which onPageSelected also sends as the handler's message code.
     */
    private int mCurrIndex;// 当前页索引
    /**
     * The addtime of the last thread entry from the latest non-empty list; it stays "" if the
     * first load returns no threads, and it is passed to the thread fragment.
     */
    private String addTime = "";
    private String addTime1 = "";
    /**
     * The same list object is cleared and refilled on every message 3, and every adapter reads
     * this list directly.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();// ViewPager 的页面
    private int pagerGeneration = 0;// 每次重建 ViewPager 时递增，用于区分页面 id
    private DisplayImageOptions avataroptions;
    private boolean showReplyTab;// 打开时是否先显示回帖页

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myselfinfo);
        showReplyTab = getIntent().getBooleanExtra("pinlun", false);
        // 头像显示选项
        avataroptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default_male).showImageForEmptyUri(R.drawable.ic_default_male)
                .showImageOnFail(R.drawable.ic_default_male).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // Views must be found before getMyInfo starts, because its callbacks and the handler use
        // them.
        initView();
        getMyInfo();
        IntentFilter filter_message = new IntentFilter();
        filter_message.addAction("send_msg_success");
        filter_message.addAction("del_msg_success");
        // Registered here and unregistered in onDestroy, so broadcasts trigger reloads even while
        // the activity is stopped but not yet destroyed.
        MySelfInfoActivity.this.registerReceiver(messageReceiver, filter_message);

    }

    /**
     * 发帖或删帖成功后重新获取数据
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Both registered actions lead to the same reset and reload; any other action is
            // ignored.
            if (intent.getAction().equals("send_msg_success")) {
                // getMyInfo only appends to both lists, so fresh lists are made first; without this
                // a refresh would show every entry twice. The old lists stay with the old fragments.
                statusArrayList = new ArrayList<Status>();
                statusArrayList1 = new ArrayList<Status>();
                getMyInfo();
            } else if (intent.getAction().equals("del_msg_success")) {
                statusArrayList = new ArrayList<Status>();
                statusArrayList1 = new ArrayList<Status>();
                getMyInfo();
            }
        }
    };

    /**
     * 找到视图
     */
    private void initView() {
        myinfo_top_back = (ImageView) this.findViewById(R.id.myinfo_top_back);
        myinfo_top_back.setOnClickListener(this);
        iv_poster = (ImageView) this.findViewById(R.id.iv_poster);
        sex = (ImageView) this.findViewById(R.id.sex);
        poster = (TextView) this.findViewById(R.id.poster);
        integral = (TextView) this.findViewById(R.id.integral);
        level = (TextView) this.findViewById(R.id.level);
        mBT1 = (Button) this.findViewById(R.id.themebt);
        mBT1.setOnClickListener(this);
        // Both tab buttons stay disabled until message 3 arrives; after a failed request (message
        // 4) they remain disabled.
        mBT1.setEnabled(false);
        mBT2 = (Button) this.findViewById(R.id.tiebt);
        mBT2.setOnClickListener(this);
        mBT2.setEnabled(false);
        mIv3 = (ImageView) this.findViewById(R.id.modify_info);
        mIv3.setOnClickListener(this);
        mV1 = this.findViewById(R.id.linetheme);
        mV2 = this.findViewById(R.id.linetie);
        mPager = (ViewPager) this.findViewById(R.id.vp_list);
        unifyLayout = (UnifyLayout) findViewById(R.id.unifyLayout);
        // This loading view covers the content until the handler hides it on message 3 or 4.
        loadingLayout = (FrameLayout) MySelfInfoActivity.this.findViewById(R.id.f1);
    }

    @Override
    protected void onDestroy() {
        if (messageReceiver != null) {
            // messageReceiver is set by a field initialiser, so the null check always passes and
            // this undoes the registration made in onCreate.
            MySelfInfoActivity.this.unregisterReceiver(messageReceiver);
        }
        super.onDestroy();

    }

    /**
     * 显示头部信息
     */
    private void initTopView() {
        // Sex 1 selects the male icon and 2 the other drawable; any other value leaves whatever
        // image the layout already shows.
        if (user.getSex() == 1) {
            sex.setImageResource(R.drawable.myinfo_male);
        } else if (user.getSex() == 2) {
            sex.setImageResource(R.drawable.myinfo_famale);
        }

        poster.setText(user.getScreen_name());
        ImageLoader.getInstance().displayImage(user.getProfile_image_url(), iv_poster, avataroptions);
        integral.setText("积分：" + user.getIntegration());
        // The level label is only ever made visible here, never hidden again, so once shown it
        // stays shown across refreshes.
        if (!Util.isNull(user.getLevel())) {
            level.setVisibility(View.VISIBLE);
            level.setText("等级：" + user.getLevel());
        }

    }

    /**
     * 获取我的主题和回帖
     */
    private void getMyInfo() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // Request body: the uid from Util.getUid, a fixed tab value, the device type and the app
        // version code.
        params.put("uid", Util.getUid(this));
        params.put("tab", "Thread");
        params.put("device_type", "Android");
        params.put("versions", Util.getVersionCode());
        client.post("http://api.example/port.php/MemberCenter/getUserThreadMyPostList.html", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    Log.e("MySelfInfoActivity", "responseString-----------" + responseString);
                    JSONObject response = new JSONObject(responseString);
                    // Code arrives as a string; a non-numeric value throws NumberFormatException,
                    // which is caught below, and message 3 is still sent.
                    int code = Integer.parseInt(response.getString("Code"));
                    // Only code 100 updates the user and the lists; for any other code they keep
                    // their previous contents, and the pager is still rebuilt from them.
                    if (code == 100) {
                        JSONObject DataJSONObject = response.getJSONObject("Data");
                        JSONObject userJSONObject = DataJSONObject.getJSONObject("UserInfo");
                        user.setScreen_name(userJSONObject.getString("nickname"));
                        user.setProfile_image_url(userJSONObject.getString("avatar"));
                        user.setDescription(userJSONObject.getString("avatar"));
                        user.setLevel(userJSONObject.getJSONObject("UserGroup").getString("gname"));
                        user.setSex(userJSONObject.getInt("sex"));
                        user.setId(userJSONObject.getString("uid"));
                        isListener = userJSONObject.getInt("ulisten");
                        user.setLocation(userJSONObject.getString("province") + " " + userJSONObject.getString("city"));
                        user.setLast_login_time(userJSONObject.getString("lastlogintime"));
                        user.setBaiduUserId(userJSONObject.getString("baidumsgid"));
                        user.setIntegration(userJSONObject.getInt("integration"));
                        // The header is drawn before the lists are parsed, so a JSONException in a
                        // later entry leaves the header updated while the lists may be only partly
                        // filled.
                        initTopView();
                        // Each entry becomes a Status with statusType 0, an author that carries
                        // only a nickname, and thumbnail URLs.
                        JSONArray DataListJSONArray = DataJSONObject.getJSONArray("UserThreadList");
                        if (DataListJSONArray.length() > 0) {
                            for (int i = 0; i < DataListJSONArray.length(); i++) {
                                JSONObject DataListJSONObject = DataListJSONArray.getJSONObject(i);
                                Status status = new Status();
                                status.setIsWeb(DataListJSONObject.getInt("isweb"));
                                status.setId(DataListJSONObject.getString("id"));
                                status.setGid(DataListJSONObject.getString("gid"));
                                status.setTitle(DataListJSONObject.getString("title"));
                                status.setText(DataListJSONObject.getString("content"));
                                status.setStatusType(0);
                                status.setFavorite_count(DataListJSONObject.getInt("praise"));
                                status.setComments_count(DataListJSONObject.getInt("replies"));
                                status.setGtitle(DataListJSONObject.getString("gtitle"));
                                status.setCreated_at(DataListJSONObject.getString("addtime"));
                                status.setCType(DataListJSONObject.getInt("ctype"));
                                status.setTags(DataListJSONObject.getString("tags"));
                                status.setPicNum(DataListJSONObject.getInt("picnum"));
                                // This local User shadows the user field and holds only this
                                // entry's author.
                                User user = new User();
                                user.setScreen_name(DataListJSONObject.getString("unickname"));
                                status.setUser(user);
                                JSONArray Attachment = DataListJSONObject.getJSONArray("Attachment");
                                String[] bmiddle_pic = new String[Attachment.length()];

                                for (int j = 0; j < Attachment.length(); j++) {
                                    // Each attachment url gets the same fixed suffix; an empty
                                    // Attachment array gives a zero-length array, not null.
                                    bmiddle_pic[j] = Attachment.getJSONObject(j).getString("url") + "?imageView2/1/w/150/h/150";
                                }
                                status.setBmiddle_pic(bmiddle_pic);
                                statusArrayList.add(status);
                                // After the loop addTime holds the addtime of the final entry;
                                // with three entries it is the third one's value, and an empty
                                // array leaves addTime unchanged.
                                if (i == DataListJSONArray.length() - 1) {
                                    addTime = DataListJSONObject.getString("addtime");
                                }
                            }
                        }

                        // Each reply entry combines the reply's own content, pid and author with
                        // fields of the replied-to thread read from its nested "Thread" object.
                        JSONArray MyPostUserThreadListJSONArray = DataJSONObject.getJSONArray("MyPostUserThreadList");
                        if (MyPostUserThreadListJSONArray.length() > 0) {
                            for (int i = 0; i < MyPostUserThreadListJSONArray.length(); i++) {
                                JSONObject DataListJSONObject = MyPostUserThreadListJSONArray.getJSONObject(i);
                                Status status = new Status();
                                status.setComments_count(DataListJSONObject.getInt("replies"));
                                status.setCreated_at(DataListJSONObject.getString("addtime"));
                                status.setReplyText(DataListJSONObject.getString("content"));
                                status.setPid(DataListJSONObject.getString("pid"));
                                User user = new User();
                                user.setScreen_name(DataListJSONObject.getString("unickname"));
                                user.setId(DataListJSONObject.getString("uid"));
                                user.setId(DataListJSONObject.getString("avatar"));
                                status.setUser(user);
                                // A missing "Thread" object throws JSONException, which ends
                                // parsing of this and every later reply.
                                JSONArray Attachment = DataListJSONObject.getJSONObject("Thread").getJSONArray("Attachment");
                                status.setId(DataListJSONObject.getJSONObject("Thread").getString("id"));
                                status.setGid(DataListJSONObject.getJSONObject("Thread").getString("gid"));
                                status.setGtitle(DataListJSONObject.getJSONObject("Thread").getString("gtitle"));
                                status.setText(DataListJSONObject.getJSONObject("Thread").getString("content"));
                                status.setIsWeb(DataListJSONObject.getJSONObject("Thread").getInt("isweb"));
                                String[] bmiddle_pic = new String[Attachment.length()];

                                for (int j = 0; j < Attachment.length(); j++) {
                                    bmiddle_pic[j] = Attachment.getJSONObject(j).getString("url") + "?imageView2/1/w/150/h/150";
                                }
                                status.setBmiddle_pic(bmiddle_pic);
                                statusArrayList1.add(status);
                                if (i == MyPostUserThreadListJSONArray.length() - 1) {
                                    addTime1 = DataListJSONObject.getString("addtime");
                                }
                            }
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs after every onSuccess, including non-100 codes and parse errors, so the
                    // loading view is always hidden and the pager rebuilt.
                    handler.sendEmptyMessage(3);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On failure only message 4 is sent: the loading view is hidden, the buttons stay
                // disabled and the pager keeps any earlier adapter.
                Toast.makeText(MySelfInfoActivity.this, "获取数据失败,请检查当前网络", Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessage(4);
            }
        });
    }

    /**
     * Created during activity construction on the main thread, so handleMessage runs there and may
     * touch views. Codes: 0 and 1 are page indexes, 3 means loaded, 4 means failed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                mBT1.setTextColor(Color.parseColor("#333333"));
                mBT2.setTextColor(Color.parseColor("#aaaaaa"));
                mV1.setBackgroundResource(R.drawable.geren_wode_shezhi_tuichudenglu_un);
                mV2.setBackgroundResource(R.drawable.backimage);
                unifyLayout.closeTopView(true);
            } else if (msg.what == 1) {
                mBT2.setTextColor(Color.parseColor("#333333"));
                mBT1.setTextColor(Color.parseColor("#aaaaaa"));
                mV2.setBackgroundResource(R.drawable.geren_wode_shezhi_tuichudenglu_un);
                mV1.setBackgroundResource(R.drawable.backimage);
                // When the activity is opened on the reply tab, the first selection of page 1
                // keeps the header open and clears the flag; later selections collapse it as page
                // 0 does.
                if (showReplyTab) {
                    showReplyTab = false;
                } else {
                    unifyLayout.closeTopView(true);
                }
            } else if (msg.what == 3) {
                loadingLayout.setVisibility(View.GONE);
                // The shared list is refilled before the new adapter is set; earlier adapters hold
                // this same list object.
                mFragments.clear();
                mBT1.setEnabled(true);
                mBT2.setEnabled(true);
                mFragments.add(new MyThemeListFragment(statusArrayList, user, addTime));
                mFragments.add(new MyReplyListFragment(statusArrayList1, addTime1));
                // The counter is incremented before the adapter is built because the constructor
                // copies it; the new item ids keep the FragmentManager from reusing fragments from
                // an earlier load.
                pagerGeneration++;
                mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), mFragments));
                mPager.setOnPageChangeListener(new MyOnPageChangeListener());
                // The listener is attached before setCurrentItem, so a page change made here
                // reaches onPageSelected and the handler.
                if (showReplyTab) {
                    mPager.setCurrentItem(1);
                } else {
                    mPager.setCurrentItem(0);
                }
            } else if (msg.what == 4) {
                loadingLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 适配器
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        /**
         * Holds the activity's mFragments list itself, so the count and the items follow whatever
         * that list contains when asked.
         */
        private ArrayList<Fragment> fragments;
        private final long generation;

        public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            this.fragments = mFragments;
            this.generation = pagerGeneration;
        }

        @Override
        public long getItemId(int position) {
            // Packs the generation into the high 32 bits and the position into the low bits:
            // generation 2, position 1 gives 0x200000001 = 8589934593. FragmentPagerAdapter
            // derives fragment tags from this id, so each rebuild gets tags not used before.
            return (generation << 32) | position;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            Fragment f = fragments.get(position);
            return f;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
    }

    /**
     * ViewPager的onPageChangeListener监听
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            mCurrIndex = position;
            // Every page fragment must implement AdapterViewAttachListener, because the cast that
            // follows throws ClassCastException otherwise.
            handler.sendEmptyMessage(mCurrIndex);
            ((AdapterViewAttachListener) mFragments.get(position)).isAdapterViewAttach();
        }
    }

    /**
     * Callback the activity invokes on a page's fragment each time that page becomes selected.
     */
    public static interface AdapterViewAttachListener {
        public void isAdapterViewAttach();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.myinfo_top_back:
                MySelfInfoActivity.this.finish();
                break;

            case R.id.themebt:
                // A tap only moves the pager; the tab restyling follows through onPageSelected and
                // the handler.
                if (mPager != null) {
                    mPager.setCurrentItem(0);
                }
                break;

            case R.id.tiebt:
                if (mPager != null) {
                    mPager.setCurrentItem(1);
                }
                break;

            case R.id.modify_info:
                // Returning from the edit screen does not reload anything here; the header
                // refreshes only when a send or delete broadcast arrives or the activity is
                // created again.
                Intent intent = new Intent();
                intent.setClass(this, ModificationMyInfoActivity.class);
                this.startActivity(intent);
                break;
            default:
                break;
        }

    }


    /* EventBus 回调方法，收起头部/展开头部显示 */
    public void onEvent(Boolean touchMode) {
        // EventBus picks this method by its name onEvent and its Boolean parameter type, and the
        // value goes straight to the header layout's touch mode.
        unifyLayout.setTouchMode(touchMode);
    }

    @SuppressWarnings("unused")
    public void onEvent(ListView listView) {
        // A ListView posted on the bus tells UnifyLayout which list it should treat as its
        // scrolling view.
        unifyLayout.setCanSrollView(listView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume and unregistered in onPause, so events posted while the activity
        // is paused never reach it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }
}
