/*
 * Lists praise or comment notifications. onCreate picks the mode from the personId extra: the
 * value SomePraiseNotice gives type 1 with a praise title, and any other value gives type 2 with a
 * comment title. It then sets up the list and starts LoadNoticesTask behind a loading dialog. Item
 * taps go to NoticeItemClickListener, and both helpers are built with this activity. Analytics
 * sessions follow onPause and onResume.
 */
package com.sylenex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sylenex.R;
import com.umeng.analytics.MobclickAgent;

public class CommentNotifyActivity extends BaseActivity2 {

    ListView notifyListView;

    /** 列表空View */
    private LinearLayout emptyView;
    /** 列表空View时显示图片 */
    private ImageView emptyImage;

    String personId;
    /**
     * Overwritten in both branches of onCreate, so the type extra read there never decides the
     * final value.
     */
    int noticeType = 0;

    private void loadNotices() {
        showLoadDialog(true);
        new LoadNoticesTask(this).execute();
    }

    private void initViews() {
        notifyListView = (ListView) findViewById(R.id.comnotify_lv);
        emptyView = (LinearLayout) findViewById(R.id.empty_view);
        emptyImage = (ImageView) findViewById(R.id.empty_img);
        // The list starts in its non-empty state, with the empty view hidden.
        notifyListView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        notifyListView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Field initializers run before onCreate, so this listener already exists when initViews
     * attaches it.
     */
    private AdapterView.OnItemClickListener itemClickListener = new NoticeItemClickListener(
            this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_notify);

        personId = getIntent().getStringExtra("personId");
        noticeType = getIntent().getIntExtra("type",
                2);
        if ("SomePraiseNotice".equals(personId)) {
            noticeType = 1;
            initTitleView(this, R.drawable.ic_back, "点赞通知");
        } else {
            noticeType = 2;
            initTitleView(this, R.drawable.ic_back, "评论通知");
        }

        applyStatusBar(this);
        initViews();
        loadNotices();

        setCanbeFilpClose(true);
    }

    /**
     * No server reply is handled here.
     */
    @Override
    public void onDataAcquiredSuccess(int action, int code, String message,
            String json) {

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
