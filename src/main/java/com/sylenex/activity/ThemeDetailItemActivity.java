/*
 * Shows one floor of a thread: a header card with the floor post's author, time, text and image
 * attachments, a paged list of its replies below it, and an input bar with an emoji panel for
 * replying. onCreate reads tid, pid and floorNum from the intent, builds the views, adds the
 * header card and starts the first load. Results come back through onDataAcquiredSuccess: code
 * 3006 carries the post plus a page of replies, and code 3005 the reply just posted by sendReply.
 * Paging uses the addtime of the last loaded reply as a cursor, shared between loadReplies and
 * bindReplyList. The reply target pid/uid is kept in fields that setReplyData changes and a
 * successful send resets.
 */
package com.sylenex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.common.lib.util.ImageUtils;
import com.common.lib.util.DensityUtils;
import com.common.lib.util.NetworkUtils;
import com.common.lib.util.StringUtils;
import com.sylenex.R;
import com.sylenex.adapter.AttachmentAdapter;
import com.sylenex.adapter.PostReplyAdapter;
import com.sylenex.emoji.Emojicon;
import com.sylenex.emoji.EmojiconClickListener;
import com.sylenex.emoji.EmojiconEditText;
import com.sylenex.model.entity.Attachment;
import com.sylenex.model.entity.CenterReply;
import com.sylenex.model.entity.PostItem;
import com.sylenex.model.response.ThreadDetail;
import com.sylenex.util.AppUtils;
import com.sylenex.widget.CircleImageView;
import com.sylenex.widget.NoneRollGridView;
import com.sylenex.widget.pullrefresh.OnLastItemVisibleListener;
import com.sylenex.widget.pullrefresh.OnRefreshListener;
import com.sylenex.widget.pullrefresh.PullToRefreshBase;
import com.sylenex.widget.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 单个楼层的帖子详情及其回复列表
 */
public class ThemeDetailItemActivity extends BaseActivity implements View.OnClickListener,
        EmojiconClickListener, OnRefreshListener<ListView>, OnLastItemVisibleListener, TextWatcher {

    /**
     * Paging cursor: the addtime of the last reply in the most recent non-empty page; null means
     * the request starts from the beginning.
     */
    private String lastAddtime = null;
    private PullToRefreshListView replyListView;
    private RelativeLayout emptyView;
    private ImageView refreshButton;
    /**
     * The cursor most recently sent as a load-more request; loadReplies compares against it so the
     * same page is not asked for twice.
     */
    private String requestedAddtime = null;

    /**
     * Set to false when a page comes back shorter than pageSize, and set back to true when a
     * load-more fails while the network is up.
     */
    private boolean hasMore = true;
    /**
     * Sent to the server and compared with each page's length: a page of exactly 50 replies means
     * more may follow.
     */
    private int pageSize = 50;
    public TextView contentView;
    // 回复框
    private LinearLayout emojiPanel, inputArea;
    private ImageView emojiToggle, sendButton;
    private EmojiconEditText inputEdit;
    private PostReplyAdapter replyAdapter;
    private String tid, pid, floorNum;
    /**
     * Target of the next reply; it starts as this floor's pid with no uid, is replaced by
     * setReplyData and is reset after a successful send.
     */
    private String replyTargetPid, replyTargetUid;

    public LinearLayout inputRoot;
    public TextView nickname;
    public ImageView stickIcon, stickIconExtra;
    public TextView timeView, stickLabel;
    public CircleImageView avatar;
    public NoneRollGridView attachmentGrid;
    private String TAG = "ThemeDetailItemActivity";
    public View normalFooter, fallbackView;
    /**
     * Attachment URLs of the header post, in grid order, so a grid position indexes straight into
     * it; null until a post with attachments is bound.
     */
    ArrayList<String> imageUrls;

    public ImageView topIcon;

    /**
     * Must run before bindPostContent, which writes into these fields. Tapping the post text makes
     * the floor author the reply target.
     */
    private void bindHeaderViews(View view) {
        avatar = (CircleImageView) view.findViewById(com.sylenex.R.id.avatar);
        nickname = (TextView) view.findViewById(com.sylenex.R.id.card_name);

        topIcon = (ImageView) view.findViewById(com.sylenex.R.id.published_top);
        topIcon.setVisibility(View.GONE);
        stickIcon = (ImageView) view.findViewById(com.sylenex.R.id.type_pic);
        stickIconExtra = (ImageView) view.findViewById(com.sylenex.R.id.extra_like_state);
        stickIconExtra.setVisibility(View.GONE);
        stickLabel = (TextView) view.findViewById(com.sylenex.R.id.floor_num);
        timeView = (TextView) view.findViewById(com.sylenex.R.id.publish_time);
        contentView = (TextView) view.findViewById(com.sylenex.R.id.theme_content);
        attachmentGrid = (NoneRollGridView) view.findViewById(com.sylenex.R.id.theme_image_list);
        inputRoot = (LinearLayout) view.findViewById(com.sylenex.R.id.input_root);
        normalFooter = view.findViewById(com.sylenex.R.id.normal_panel);
        fallbackView = view.findViewById(com.sylenex.R.id.fallback_panel);
        normalFooter.setVisibility(View.GONE);
        fallbackView.setVisibility(View.VISIBLE);
        contentView.setOnClickListener(this);
        attachmentGrid.setOnItemClickListener(itemClickListener);
    }

    /**
     * Skips everything if the post is null. A stick value of "0" shows the floor number text
     * instead of the stick icon. A non-numeric addtime makes Integer.parseInt throw.
     */
    private void bindPostContent(ThreadDetail threads) {
        PostItem post = threads.getPostContent();
        if (post != null) {
            if (!StringUtils.isEmpty(post.getAvatar())) {
                ImageUtils.loadDrawable(this, avatar, post.getAvatar());
            }
            nickname.setText(post.getUnickname());
            if ("0".equals(post.getStick())) {
                stickIcon.setVisibility(View.GONE);
                stickLabel.setVisibility(View.VISIBLE);
                stickLabel.setText(floorNum);
            } else {
                stickIcon.setVisibility(View.VISIBLE);
                stickLabel.setVisibility(View.GONE);
            }

            timeView.setText(AppUtils.ParseDate(Integer.parseInt(post.getAddtime())));
            if (post.getAttachment() != null && post.getAttachment().size() > 0) {
                // 显示图片
                imageUrls = new ArrayList<String>();
                for (Attachment at : post.getAttachment()) {
                    imageUrls.add(at.getUrl());
                }

                // Grid cell size is half of the screen width less 55dp, e.g. a 1080px screen at
                // density 3: 55dp is about 165px, so (1080 - 165) / 2 = 457px.
                int imageSize = (app.getScreenWidth(this) - DensityUtils
                        .dip2px(this, 55)) / 2;
                AttachmentAdapter attachmentAdapter = new AttachmentAdapter(this, post.getAttachment(), imageSize);
                attachmentGrid.setAdapter(attachmentAdapter);
                attachmentGrid.setVisibility(View.VISIBLE);
            } else {
                attachmentGrid.setVisibility(View.GONE);
            }
            contentView.setText(post.getContent());
        }
    }

    /**
     * The header is refilled only for a first page; replies are bound on every page.
     */
    private void bindPostData(ThreadDetail threads, boolean isFirstPage) {

        // 绑定帖子内容
        if (isFirstPage) {
            bindPostContent(threads);
        }

        bindReplyList(threads, isFirstPage);
    }

    /**
     * A refresh clears both cursors, so the request goes out with a null addtime. For load-more,
     * it returns early when the cursor equals the one already requested, so repeated end-of-list
     * callbacks do not resend the same page. requestedAddtime is only recorded while the network
     * is up, so an offline attempt can be retried later. If no reply has been loaded yet, the
     * cursor is empty, the guard does not apply and the request is sent again from the start.
     */
    private void loadReplies(boolean showDialog, boolean isRefresh) {
        if (isRefresh) {
            lastAddtime = null;
            requestedAddtime = null;
        } else {
            if (!StringUtils.isEmpty(lastAddtime) && lastAddtime.equals(requestedAddtime)) {
                return;
            } else {
                if (NetworkUtils.isNetworkAvailable(this)) {
                    requestedAddtime = lastAddtime;
                }
            }
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("pid", pid);
        params.put("addtime", lastAddtime);
        params.put("pageSize", pageSize + "");
        // Request code 3006 routes the response to the first case of onDataAcquiredSuccess.
        getDataFromServer(3006, params, showDialog, isRefresh);
    }

    /**
     * The cursor only moves on a non-empty page. Footer example: 50 replies show the loading
     * footer and keep hasMore true; 12 replies show the end message. An empty page returns before
     * touching the adapter, so the rows already shown stay. A first page replaces the adapter data
     * or creates the adapter; later pages go through updateData.
     */
    private void bindReplyList(ThreadDetail threads, boolean isFirstPage) {
        List<CenterReply> replys = threads.getPostPostList();
        // 记录最后一次加载的addtime
        if (replys != null && !replys.isEmpty()) {
            lastAddtime = replys.get(replys.size() - 1).getAddtime();
        }
        if (replys == null || replys.isEmpty() || replys.size() < pageSize) {
            replyListView.showFootMsg();
            hasMore = false;
        } else {
            replyListView.showFootLoading();
            hasMore = true;
        }
        if (replys == null || replys.isEmpty()) {
            return;
        }

        if (isFirstPage) {
            if (replyAdapter == null) {
                replyAdapter = new PostReplyAdapter(this, replys);
                replyListView.setAdapter(replyAdapter);
            } else {
                replyAdapter.setData(replys);
            }
        } else {
            replyAdapter.updateData(replys);
        }
    }

    /**
     * The card is added as a non-selectable header, so it scrolls with the replies and its row
     * does not take list item clicks.
     */
    private void addHeaderView2() {
        View view = View.inflate(this, com.sylenex.R.layout.item_homepage_card_new, null);
        bindHeaderViews(view);
        ((ListView) replyListView.getRefreshableView()).addHeaderView(view, null, false);
    }

    /**
     * Must run before addHeaderView2 and loadReplies, which both use replyListView.
     */
    private void initViews() {
        replyListView = (PullToRefreshListView) this
                .findViewById(com.sylenex.R.id.theme_detail_list);
        emptyView = (RelativeLayout) this.findViewById(com.sylenex.R.id.root_empty);
        refreshButton = (ImageView) this.findViewById(com.sylenex.R.id.refreash);

        emojiPanel = (LinearLayout) findViewById(R.id.emoji_container);
        inputArea = (LinearLayout) findViewById(R.id.sub_bar);
        emojiToggle = (ImageView) findViewById(R.id.emoji_toggle);
        inputEdit = (EmojiconEditText) findViewById(R.id.reply_input);
        sendButton = (ImageView) findViewById(R.id.send_btn);
        replyListView.setOnRefreshListener(this);
        sendButton.setOnClickListener(this);
        emojiToggle.setOnClickListener(this);
        inputEdit.addTextChangedListener(this);
        replyListView.setOnLastItemVisibleListener(this);
        refreshButton.setOnClickListener(this);
    }

    /**
     * Hides the keyboard with the window token of the header's input_root.
     */
    private void hideEmojiPanel() {
        emojiPanel.setVisibility(View.GONE);
        hideSoftInput(inputRoot.getWindowToken());
    }

    /**
     * The send button stays unclickable until the 3005 result turns it back on, so a second tap
     * does not post again while waiting.
     */
    private void sendReply() {
        String content = inputEdit.getText().toString();
        if (StringUtils.isEmpty(content)) {
            showToast("回复不能为空");
        } else {
            sendButton.setClickable(false);
            showLoadDialog(false);
            postReply(tid, replyTargetPid, replyTargetUid, content, null, false);
        }
    }

    /**
     * Only ACTION_DOWN outside the input bar hides the keyboard and emoji panel; the event is
     * still passed on so the touch reaches its view.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 点击空白区域时 自动隐藏输入栏
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (isTouchOutside(inputArea, ev)) {
                hideSoftInput(inputArea.getWindowToken());
                emojiPanel.setVisibility(View.GONE);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * An empty uid opens nothing.
     */
    public void goUserDetail(String uid) {
        if (!StringUtils.isEmpty(uid)) {
            Intent intent = new Intent(ThemeDetailItemActivity.this, UserDetailActivity.class);
            intent.putExtra("uid", uid);
            startActivity(intent);
        }
    }

    /**
     * The grid position is the start index in the image browser; nothing happens while imageUrls
     * is null.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (imageUrls != null) {
                Intent i = new Intent(ThemeDetailItemActivity.this,
                        ImageListBrowseActivity.class);
                i.putStringArrayListExtra("list", imageUrls);
                i.putExtra("position", position);
                startActivity(i);
            }
        }

    };

    /**
     * Emoji toggle attaches the edit text as the target of emoji input and blocks flip-to-close
     * while the panel is open. Send hides the panel whatever the send outcome. The refresh
     * button's pressed icon and animation are undone in the empty-result branch of
     * onDataAcquiredSuccess. Tapping the post text replies to the floor author with this pid and
     * no uid.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.sylenex.R.id.emoji_toggle:
                attachEmojiEditText(inputEdit);
                if (emojiPanel.getVisibility() == View.GONE) {
                    emojiPanel.setVisibility(View.VISIBLE);
                    setCanbeFilpClose(false);
                } else {
                    emojiPanel.setVisibility(View.GONE);
                    setCanbeFilpClose(true);
                }
                break;
            case com.sylenex.R.id.send_btn:
                sendReply();
                hideEmojiPanel();
                break;
            case com.sylenex.R.id.refreash:
                refreshButton.setImageResource(com.sylenex.R.drawable.refresh_icon_press);
                refreshButton.clearAnimation();
                refreshButton.startAnimation(operatingAnim);
                loadReplies(false, true);
                break;
            case com.sylenex.R.id.theme_content:
                setReplyData("楼主", pid, null, false);
                break;
            default:
                break;
        }
    }

    /**
     * Order matters: the layout must be set before initViews, and the header must exist before the
     * first load binds data into it; the first load shows a dialog.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(com.sylenex.R.layout.activity_theme_detail_item);
        floorNum = getIntent().getStringExtra("floorNum");
        pid = getIntent().getStringExtra("pid");
        // By default a reply goes to this floor itself.
        replyTargetPid = pid;
        tid = getIntent().getStringExtra("tid");
        initTitleView(this, com.sylenex.R.drawable.icon_back_selector, floorNum);
        initBaseViews(this);
        setCanbeFilpClose(true);
        initViews();
        addHeaderView2();
        loadReplies(true, true);
    }

    /**
     * For 3006, the pull-to-refresh indicator and dialog are closed first, whatever the outcome.
     * Success needs code 100 and content that is neither empty nor "[]"; the refresh flag then
     * serves as isFirstPage. A failed refresh shows the empty view and restores the refresh
     * button. A failed load-more hides the footer and shows the message only while the network is
     * up; offline, the footer is left as it was.
     */
    @Override
    public void onDataAcquiredSuccess(int requestCode, int responceCode, String message, String content, boolean refresh) {
        switch (requestCode) {
            case 3006:
                if (replyListView.isRefreshing()) {
                    replyListView.onRefreshComplete();
                }
                dismissLoadDialog();
                if (responceCode == 100
                        && !StringUtils.isEmpty(content) && !"[]".equals(content)) {
                    emptyView.setVisibility(View.GONE);
                    replyListView.setVisibility(View.VISIBLE);
                    ThreadDetail threads = JSON.parseObject(content, ThreadDetail.class);
                    bindPostData(threads, refresh);
                } else {
                    if (refresh) {
                        emptyView.setVisibility(View.VISIBLE);
                        replyListView.setVisibility(View.GONE);
                        refreshButton.clearAnimation();
                        refreshButton.setImageResource(R.drawable.refreash);
                    } else {
                        if (NetworkUtils.isNetworkAvailable(this)) {
                            replyListView.dismissFoot();
                            hasMore = true;
                            showToast(message);
                        }
                    }
                }
                break;
            // For 3005 with code 100, the new reply is appended, or starts a new adapter if none
            // exists; the input is cleared and the target goes back to the floor. The send button
            // is re-enabled for any response code.
            case 3005:
                dismissLoadDialog();
                if (responceCode == 100) {
                    CenterReply reply = JSON.parseObject(content, CenterReply.class);
                    if (replyAdapter == null) {
                        List<CenterReply> replys = new ArrayList<CenterReply>();
                        replys.add(reply);
                        replyAdapter = new PostReplyAdapter(this, replys);
                        replyListView.setAdapter(replyAdapter);
                    } else {
                        replyAdapter.addData(reply);
                    }
                    inputEdit.setText(null);
                    inputEdit.setHint("回复楼主");
                    replyTargetPid = pid;
                    replyTargetUid = null;
                    showToast("回复成功！");
                    replyListView.setSelection(replyListView.getBottom());
                }
                sendButton.setClickable(true);
                break;

            default:
                break;
        }
    }

    @Override
    public void onEmojiconBackspaceClicked() {
        // Builds a key-down event for KEYCODE_DEL, so the edit text deletes what is before the
        // cursor as a hardware backspace would.
        KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, 6);
        inputEdit.dispatchKeyEvent(event);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        if (emojicon != null) {
            inputEdit.append(emojicon.getEmoji());
        }
    }

    /**
     * userId is only shown in the hint; pid and uid become the target used by the next sendReply.
     */
    public void setReplyData(String userId, String pid, String uid, boolean isForParentThread) {
        inputEdit.setHint("回复" + userId);
        inputEdit.requestFocus();
        showInput(inputEdit);
        replyTargetPid = pid;
        replyTargetUid = uid;
    }

    /**
     * Fires each time the list end becomes visible; loadReplies drops repeats of the same cursor.
     */
    @Override
    public void onLastItemVisible() {
        loadReplies(false, false);
    }

    /**
     * Pulling down reloads the first page without a dialog.
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        loadReplies(false, true);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    /**
     * Only swaps the send icon between enabled and disabled looks; the button stays clickable
     * either way, and sendReply does the empty check.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!StringUtils.isEmpty(s.toString())) {
            sendButton.setImageResource(R.drawable.btn_send_selector);
        } else {
            sendButton.setImageResource(com.sylenex.R.drawable.btn_send_disable);
        }
    }

    @Override
    public void afterTextChanged(Editable s) { }
}
