/*
 * Shows one forum thread in a WebView that renders a local HTML template, and lets the user reply,
 * favorite, praise, follow, share, report or delete it. Server replies reach onDataAcquiredSuccess
 * keyed by request type. Thread and reply JSON is escaped there and pushed into the page through
 * javascript: URLs that call the template's functions, and page scripts can call back through the
 * bridge registered as "androidjs". Comment paging uses a cursor, lastAddtime, taken from the
 * addtime of the last loaded post. A reply with pictures first requests Qiniu upload tokens (2006)
 * and uploads the pictures, while a reply without pictures is sent straight away (3005); the
 * selected paths, keys, tokens and upload index are fields shared across those steps.
 */
package com.sylenex.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.common.lib.util.Logger;
import com.common.lib.util.NetworkUtils;
import com.common.lib.util.StringUtils;
import com.qiniu.android.storage.UploadManager;
import com.sylenex.R;
import com.sylenex.adapter.DataCallback;
import com.sylenex.adapter.ImageGridAdapter;
import com.sylenex.emoji.Emojicon;
import com.sylenex.emoji.EmojiconClickListener;
import com.sylenex.emoji.EmojiconEditText;
import com.sylenex.model.entity.Attachment;
import com.sylenex.model.response.ThreadDetailResponse;
import com.sylenex.util.AppUtils;
import com.sylenex.util.FileUtil;
import com.sylenex.widget.JuboListener;
import com.sylenex.widget.MorePopupMenu;
import com.sylenex.widget.MyWebView;
import com.sylenex.widget.ReportDialog;
import com.sylenex.widget.ShareDialog;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 帖子详情页(使用WebView加载)
 */
public class ThemeDetailWebActivity extends BaseActivity2 implements
        TextWatcher, View.OnClickListener, CompoundButton.OnCheckedChangeListener, DataCallback,
        EmojiconClickListener, JuboListener {
    /**
     * Compared with resultCode, not requestCode, in onActivityResult; when it matches, the picked
     * paths are read from the "hasSelects" extra.
     */
    public static final int GETSELECTPICS = 2;
    String gid;
    String gtitle;
    /**
     * Set in bindThreadContent, and true whenever the thread's tpid is anything other than the
     * exact string "0"; tpid is only assigned in that case.
     */
    boolean hasTpid;
    String tpid;
    boolean praised;
    boolean favorited;
    private int stickCount;
    JSONArray imagesJson;
    private ImageView refreshButton;
    private FrameLayout contentFrame;
    private LinearLayout networkErrorLayout;
    ScrollView scrollView;
    private LinearLayout webContainer;
    MyWebView webView;
    LinearLayout picGroupLayout;
    GridView picGrid;
    ImageGridAdapter imageGridAdapter;
    /**
     * Paths picked for the reply. Null until the album first returns, cleared after a successful
     * reply, and indexed by picUploadIndex while pictures upload.
     */
    ArrayList<String> selectedPics = null;
    /**
     * Target of the next reply: "0" means a top-level reply to the thread, and any other pid makes
     * appendReply insert the result as a nested reply. appendReply resets both to "0" after each
     * reply.
     */
    String replyPid = "0";
    String replyFpid = "0";
    String pendingValue = null;

    private LinearLayout rootLayout;
    private LinearLayout extraPanel;
    private LinearLayout sendLayout;
    private ImageView emojiButton;
    CheckBox emojiToggle;
    EmojiconEditText inputEdit;
    private Button sendButton;
    private LinearLayout emojiPanel;
    private ImageButton albumButton;
    private String threadTitle;
    private String authorUid;
    private String shareUrl;
    private String shareTitle;
    TextView rightTv;
    private boolean listened;

    private String replyContent;

    private String tid;
    /**
     * Local asset template whose script functions generateThemeHTML, appendReplyHTML,
     * appendSubreplyHTML and appendReplyArrayHTML are called through javascript: URLs.
     */
    private String themeUrl = "file:///android_asset/themewebresource/detail.html";
    String TAG = "ThemeDetailWebActivity";
    boolean canRefresh = true;
    // 判断是否所有的评论均加载完毕了
    boolean noMoreData = false;
    /**
     * Paging cursor: the addtime of the last post loaded or appended, sent as "addtime" with each
     * list request. lastLoadedAddtime holds the cursor a load-more already used, so the same page
     * is not asked for twice.
     */
    private String lastAddtime = null;
    private String lastLoadedAddtime = null;

    /**
     * Set by requestPostList. While true, bindPostData sends only the PostList array to the page
     * and leaves the thread fields alone.
     */
    private boolean loadMore;

    /**
     * Comma-separated string from AppUtils.getQiNiuKey with one key per selected picture;
     * qiniuKeys holds it split, indexed the same way as selectedPics.
     */
    private String qiniuKey;
    private String[] qiniuKeys;
    ArrayList<String> attachmentUrls;
    /**
     * Upload tokens from the 2006 response, kept so that pictures after the first can also be
     * uploaded.
     */
    List<String> tokens = null;
    int picUploadIndex = 0;

    public Tencent mTencent;

    private Handler handler = new ThemeHandler(this);

    private View.OnTouchListener touchListener = new TouchListener(this);

    private WebChromeClient chromeClient = new ChromeClient(this);
    /**
     * WebView file-chooser callbacks: the single-Uri form is used below API 21 and the array form
     * from 21 up. onActivityResult clears both after delivering a result.
     */
    ValueCallback<Uri> uploadCallback;
    ValueCallback<Uri[]> uploadCallbackArray;

    private WebViewClient webViewClient = new WebViewClientImpl(this);
    private AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initViews must run before initWebView, which uses webView and scrollView. tid is read
        // before initWebView starts loading the page, so list requests made from then on carry it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_detail_web);
        initTitleView(ThemeDetailWebActivity.this,
                R.mipmap.title_back, "详情", R.mipmap.icon_more);
        setupActivity(this);
        initViews();

        getRightIv(this).setOnClickListener(this);
        getLeftImg(this).setOnClickListener(this);
        tid = getIntent().getStringExtra("tid");
        canRefresh = true;
        noMoreData = false;
        initWebView();
        setCanbeFilpClose(true);
    }

    private void initWebView() {
        WebSettings settings = webView.getSettings();
        // No HTTP cache is used for loads, even though an app cache of up to 20 MB (1024*1024*20
        // bytes) is also enabled.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAppCacheMaxSize(1024 * 1024 * 20);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setAppCacheEnabled(true);
        settings.setSupportZoom(false);// 不支持缩放
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);// 提高渲染的优先级
        // The platform's default user agent is kept and only extended with the client suffix.
        settings.setUserAgentString(settings.getUserAgentString() + "/ wft/android/client");
        settings.setJavaScriptEnabled(true); // 支持js
        scrollView.setOnTouchListener(touchListener);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        // Page scripts reach JsBridge as window.androidjs. This needs JavaScript enabled above,
        // and it is registered before loadPage so it is available from the page's first load.
        webView.addJavascriptInterface(new JsBridge(this), "androidjs");

        loadPage(themeUrl);
    }

    private void loadPage(String url) {
        // When offline, the web container is hidden and the error layout shown, and no load is
        // tried; when online, the views are swapped back and the URL loads.
        boolean connected = NetworkUtils.isNetworkAvailable(this);
        if (StringUtils.isEmpty(themeUrl) || !connected) {
            if (!connected) {
                webContainer.setVisibility(View.GONE);
                networkErrorLayout.setVisibility(View.VISIBLE);
            }
        } else {
            webContainer.setVisibility(View.VISIBLE);
            networkErrorLayout.setVisibility(View.GONE);
            webView.loadUrl(url);
        }
    }

    private void initViews() {
        networkErrorLayout = (LinearLayout) findViewById(R.id.network_error);
        contentFrame = (FrameLayout) findViewById(R.id.theme_web_frame);
        scrollView = (ScrollView) findViewById(R.id.reply_scroll_view);
        webContainer = (LinearLayout) findViewById(R.id.theme_web_outer);
        webView = (MyWebView) findViewById(R.id.theme_content_web);
        rightTv = (TextView) findViewById(R.id.theme_reply_content);
        picGroupLayout = (LinearLayout) findViewById(R.id.image_select_group);
        rootLayout = (LinearLayout) findViewById(R.id.root_scroll_view);
        extraPanel = (LinearLayout) findViewById(R.id.lay_expression);
        sendLayout = (LinearLayout) findViewById(R.id.relative_people);
        emojiButton = (ImageView) findViewById(R.id.emoji_btn);
        refreshButton = (ImageView) findViewById(R.id.refresh_btn);
        emojiToggle = (CheckBox) findViewById(R.id.chk_emo);
        inputEdit = (EmojiconEditText) findViewById(R.id.edittext);
        sendButton = (Button) findViewById(R.id.btn4send);
        emojiPanel = (LinearLayout) findViewById(R.id.easy_face_layout);
        albumButton = (ImageButton) findViewById(R.id.album);
        picGrid = (GridView) findViewById(R.id.image_gridview);

        refreshButton.setOnClickListener(this);
        emojiButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        albumButton.setOnClickListener(this);
        emojiToggle.setOnCheckedChangeListener(this);
        inputEdit.addTextChangedListener(this);
        picGrid.setOnItemClickListener(itemClickListener);

        rightTv.setVisibility(View.GONE);
        picGroupLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView's cache, child views and native resources once the activity is
        // going away; the field is then set to null.
        if (null != webView) {
            webView.setVisibility(View.GONE);
            webView.clearCache(true);
            webView.getSettings().setBuiltInZoomControls(true);
        }
        webView.removeAllViews();
        webView.destroy();
        webView = null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes this screen. When it was opened with from=adfromwelcome,
        // MainActivity is also started, so backing out lands there.
        if ("adfromwelcome".equals(getIntent().getStringExtra("from"))) {
            startActivity(new Intent(this, MainActivity.class));
        }
    }

    private void bindPostData(ThreadDetailResponse response, String jsonStr) {
        // Parses the same JSON twice: as the typed response to read the paging state, and as a raw
        // JSONObject whose text is passed to the page unchanged.
        JSONObject jObject = JSON.parseObject(jsonStr);
        if (response.getPostList() != null
                && !response.getPostList().isEmpty()) {
            // The cursor moves to the addtime of the last post in this page.
            lastAddtime = response.getPostList()
                    .get(response.getPostList().size() - 1).getAddtime();

            // 如果取出来的帖子小于20条，说明是全部的评论了
            if (response.getPostList().size() < 20) {
                noMoreData = true;
            }
        } else {
            // An empty or missing PostList also ends paging. For example, a thread with exactly 20
            // comments gives a full first page, and the next request returns none and lands here.
            noMoreData = true;
        }
        String postListJson;
        // A load-more sends only the PostList array. The first load sends the whole response
        // object and also fills the thread fields through bindThreadContent.
        if (loadMore) {
            postListJson = jObject.getJSONArray("PostList").toString();
        } else {
            postListJson = jObject.toString();
            bindThreadContent(response);
        }
        // 处理加载的JSON数据中的 " 特殊符号。
        if (!StringUtils.isEmpty(postListJson) && !"[]".equals(postListJson)) {
            // Needed because the text is placed inside a single-quoted JavaScript string literal
            // in a javascript: URL.
            postListJson = escapeForJsString(postListJson);
        }
        // A first load rebuilds the whole page, while a load-more appends to it. An empty string
        // or "[]" leaves the page untouched.
        if (!loadMore && !StringUtils.isEmpty(postListJson)
                && !"[]".equals(postListJson)) {
            generateThemeHtml(postListJson);
        } else if (loadMore && !StringUtils.isEmpty(postListJson)
                && !"[]".equals(postListJson)) {
            appendReplyArray(postListJson);
        }
        // Runs even when nothing was rendered: ThemeHandler receives message 1 one second (1000
        // ms) later.
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * Copies the thread-level fields that the menu, sharing, praise, follow and floor labels rely
     * on. Nothing is changed when ThreadContent is null.
     */
    private void bindThreadContent(ThreadDetailResponse response) {
        if (response.getThreadContent() != null) {
            if (response.getThreadContent() != null
                    && !StringUtils.isEmpty(response.getThreadContent()
                    .getStickcount())) {
                // stickCount is later subtracted from floor numbers in getAllFool; a missing or
                // empty value counts as 0.
                stickCount = Integer.valueOf(response.getThreadContent()
                        .getStickcount());
            } else {
                stickCount = 0;
            }
            authorUid = response.getThreadContent().getUid();
            gid = response.getThreadContent().getGid();
            gtitle = response.getThreadContent().getGtitle();
            shareTitle = "来自 " + response.getThreadContent().getUnickname()
                    + " 的" + AppUtils.getSiteName(this) + "乐邻分享内容";
            shareUrl = response.getThreadContent().getSharethreadurl();
            threadTitle = response.getThreadContent().getTitle();
            // The server uses "1" for true; any other value, including null, is false.
            praised = "1".equals(response.getThreadContent().getUtpraise());
            listened = "1".equals(response.getThreadContent().getUlisten());
            favorited = "1".equals(response.getThreadContent().getUfav());

            if (response.getThreadContent().getAttachment() != null
                    && response.getThreadContent().getAttachment().size() > 0) {
                // A new list is built only when the thread has attachments, so otherwise the
                // earlier value stays. shareImage uses the first URL.
                attachmentUrls = new ArrayList<String>();
                for (int i = 0; i < response.getThreadContent().getAttachment()
                        .size(); i++) {
                    Attachment attachment = response.getThreadContent()
                            .getAttachment().get(i);
                    attachmentUrls.add(attachment.getUrl());
                }
            }
            // A null tpid also counts as present, since only the exact string "0" is excluded.
            hasTpid = !"0".equals(response.getThreadContent().getTpid());
            if (hasTpid) {
                tpid = response.getThreadContent().getTpid();
            }
        }
    }

    // 请求帖子评论列表，加载更多时跳过已请求过的同一页
    void requestPostList(boolean loadMore) {
        // Example: the first load-more with lastAddtime "T" and lastLoadedAddtime null goes
        // through and records "T". If another load-more comes before a response has moved
        // lastAddtime, the two match and it returns. An empty cursor never matches, so that call
        // is sent.
        this.loadMore = loadMore;
        if (loadMore) {
            if (!StringUtils.isEmpty(lastAddtime) && lastAddtime.equals(lastLoadedAddtime)) {
                return;
            }
            lastLoadedAddtime = lastAddtime;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", AppUtils.getUid(this));
        map.put("tid", tid);
        map.put("tab", "discuss");
        // On the first load lastAddtime is still null, so that is what the "addtime" entry holds.
        map.put("addtime", lastAddtime);
        // The third argument is true only for the initial load, never for a load-more.
        getDataFromServer(3004, map, !loadMore);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            // 左上角返回键
            case R.id.left_img:
                // In this branch MainActivity is started and the method returns before finish()
                // runs.
                if ("adfromwelcome".equals(getIntent().getStringExtra("from"))) {
                    startActivity(new Intent(this, MainActivity.class));
                    return;
                }
                finish();
                break;
            // 右上角更多菜单
            case R.id.right_iv:
                showMoreMenu();
                break;
            // 重新加载帖子详情页面
            case R.id.refresh_btn:
                // Reloads the asset page rather than only asking for the list again.
                if (canRefresh) {
                    loadPage(themeUrl);
                }
                break;
            case R.id.emoji_btn:
                // Toggles the extra panel and hides the emoji panel either way. Flip-to-close is
                // turned off while the panel is open and back on when it closes; the other panel
                // handlers follow the same pattern.
                hideInput(inputEdit);
                if (extraPanel.getVisibility() == View.GONE) {
                    extraPanel.setVisibility(View.VISIBLE);
                    emojiPanel.setVisibility(View.GONE);
                    setCanbeFilpClose(false);
                } else {
                    extraPanel.setVisibility(View.GONE);
                    emojiPanel.setVisibility(View.GONE);
                    setCanbeFilpClose(true);
                }
                break;
            // 发送按钮
            case R.id.btn4send:
                submitReply();
                break;
            // 评论区插入图片按钮
            case R.id.album:
                // The album gets the current selection and its count, so picking can go on from
                // there, with a cap of 9. Request code 1 is the same code that onActivityResult
                // uses for the WebView file chooser.
                intent = new Intent(this, PhoneAlbumActivity.class);
                intent.putExtra("openStyle", 2);
                intent.putStringArrayListExtra("hasSelects", selectedPics);
                intent.putExtra("hasSelect",
                        selectedPics != null ? selectedPics.size() : 0);
                intent.putExtra("maxSelect", 9);
                startActivityForResult(intent, 1);
                break;
            default:
                break;
        }
    }

    private void showMoreMenu() {
        // Builds three items in a fixed order (favorite, share, delete or report), and onItemClick
        // relies on that order through the positions 0, 1 and 2.
        MorePopupMenu morePopupMenu = new MorePopupMenu(ThemeDetailWebActivity.this, 0);
        List<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> favItem = new HashMap<String, Object>();
        favItem.put("title", "收藏");
        // The favorite icon shows the current favorited state.
        if (favorited) {
            favItem.put("icon", R.mipmap.icon_fav_on);
        } else {
            favItem.put("icon", R.mipmap.icon_fav);
        }
        dataList.add(favItem);
        HashMap<String, Object> shareItem = new HashMap<String, Object>();
        shareItem.put("title", "分享");
        shareItem.put("icon", R.mipmap.icon_share);
        dataList.add(shareItem);
        HashMap<String, Object> juboItem = new HashMap<String, Object>();
        // The third item is "删除" (delete) only when the logged-in uid equals the thread author's
        // uid; otherwise it is "举报" (report).
        if (AppUtils.getUid(ThemeDetailWebActivity.this).equals(authorUid)) {
            juboItem.put("title", "删除");
            juboItem.put("icon", R.mipmap.icon_delete);
        } else {
            juboItem.put("title", "举报");
            juboItem.put("icon", R.mipmap.icon_jubo);
        }
        dataList.add(juboItem);
        morePopupMenu.refreshData(dataList, 0);
        morePopupMenu.setItemListener(this);
        morePopupMenu.showAsDropDown(getRightIv(ThemeDetailWebActivity.this));
    }

    @Override
    public void onItemClick(int position) {
        switch (position) {
            case 0:
                // favoriteTheme is sent "NoFav" to remove a favorite and "YesFav" to add one. The
                // favorited flag changes only when the 2015 response succeeds.
                if (favorited) {
                    favoriteTheme("NoFav");
                    break;
                }
                favoriteTheme("YesFav");
                break;
            case 1:
                shareImage();
                break;
            case 2:
                // Uses the same author check as showMoreMenu, so position 2 means delete only for
                // the author. The request is sent only after the dialog's confirm button.
                if (AppUtils.getUid(this).equals(authorUid)) {
                    AlertDialog dialog = new AlertDialog.Builder(this).create();
                    dialog.show();
                    dialog.getWindow().setContentView(R.layout.exit_theme_alerdiog);
                    ((TextView) dialog.getWindow().findViewById(R.id.my_dialog_title))
                            .setText("确定删除此内容？");
                    dialog.getWindow().findViewById(R.id.ok)
                            .setOnClickListener(new DeleteConfirmListener(this, dialog));
                    dialog.getWindow().findViewById(R.id.cancel)
                            .setOnClickListener(new DeleteCancelListener(this, dialog));
                    break;
                }
                // Anyone else gets the report dialog, which calls back onClickJuboBtn with this
                // activity as its listener.
                new ReportDialog(this, R.style.SelectDialog, authorUid, null, this).show();
                break;
            default:
                break;
        }
    }

    // 提交回复，有图片时先上传图片
    private void submitReply() {
        // The send button stays unclickable until the 3005 response arrives or the token request
        // fails, which stops double submits while work is in flight.
        replyContent = inputEdit.getText().toString();
        if (StringUtils.isEmpty(replyContent)) {
            showToast("回复不能为空");
        } else {
            sendButton.setClickable(false);
            if (selectedPics != null && !selectedPics.isEmpty()) {
                imagesJson = new JSONArray();
                // One Qiniu key is made for each selected picture. The progress text starts at
                // "1/n", for example "1/3" for three pictures.
                qiniuKey = AppUtils.getQiNiuKey("topic", selectedPics.size());
                qiniuKeys = qiniuKey.split(",");
                showLoadMsgDialog(false, "正在上传…… 1/" + selectedPics.size());
                requestUploadKeys();
            } else {
                sendReply(true);
            }
        }
    }

    // 发送回复
    void sendReply(boolean hasUid) {
        // imagesJson is null for a reply without pictures, so the "images" entry is null as well.
        sendReplyRequest(tid, replyPid, replyFpid, replyContent,
                imagesJson == null ? null : imagesJson.toString(), hasUid);
    }

    // 添加回复到WebView中
    private void appendReply(String jsonStr) {
        // The new reply is turned back into JSON text, escaped, and inserted into the page without
        // reloading it.
        JSONObject jObject = JSON.parseObject(jsonStr);
        String postListJson = jObject.toString();
        if (!StringUtils.isEmpty(postListJson) && !"[]".equals(postListJson)) {
            postListJson = escapeForJsString(postListJson);
            // 此时是楼层回复，直接在所有的评论后边添加评论即可
            if ("0".equals(replyPid)) {
                webView.loadUrl("javascript:appendReplyHTML('" + postListJson
                        + "')");
                // Only a top-level reply moves the paging cursor, so the next load-more starts
                // after the reply just added.
                lastAddtime = jObject.getString("addtime");
            } else {
                // 此时表示是对楼中楼的回复，需要进行相应处理
                webView.loadUrl("javascript:appendSubreplyHTML('" + postListJson
                        + "')");
            }
        }
        // Resetting here makes the next reply go to the thread itself unless the page sets new
        // targets.
        replyPid = "0";
        replyFpid = "0";
    }

    // 将文本转义为可放入 JavaScript 单引号字符串中的形式
    private static String escapeForJsString(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' || c == '\'' || c == '"') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c > 0x7e || c == '%' || c == '<'
                    || c == '>' || c == '&') {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int k = hex.length(); k < 4; k++) {
                    sb.append('0');
                }
                sb.append(hex);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * @param postListJson 生成本帖的相关网页
     */
    private void generateThemeHtml(String postListJson) {
        // postListJson must already be escaped by escapeForJsString, since it is placed directly
        // inside the quoted call.
        webView.loadUrl("javascript:generateThemeHTML('" + postListJson + "')");
    }

    // 追加加载更多的评论
    private void appendReplyArray(String postListJson) {
        webView.loadUrl("javascript:appendReplyArrayHTML('" + postListJson + "')");
    }

    /**
     * 分享到第三方
     *
     * @param bitmap 图片
     */
    void showShareDialog(Bitmap bitmap, String url) {
        // The share dialog gets both the share URL and the image URL, with the bitmap and the
        // app's WeChat and Weibo APIs. After show() its window is placed at the bottom at full
        // screen width.
        ShareDialog shareDialog = new ShareDialog(ThemeDetailWebActivity.this,
                R.style.SelectDialog, shareTitle, threadTitle, shareUrl,
                url, bitmap, app.wxApi, app.weiboApi);
        shareDialog.show();
        WindowManager.LayoutParams params = shareDialog.getWindow()
                .getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = AppUtils.GetScreenWidth(this);
        shareDialog.getWindow().setAttributes(params);
    }

    /**
     * 举报内容
     */
    @Override
    public void onClickJuboBtn(String suid, String pid, int classId) {
        // Sends a report (request 2003) for the given user and post together with this thread's
        // tid; classId is sent as text.
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", AppUtils.getUid(this));
        map.put("siteid", AppUtils.getSiteId(this) + "");
        map.put("classid", classId + "");
        map.put("tid", tid);
        map.put("pid", pid);
        map.put("suid", suid);
        getDataFromServer(2003, map, false);
    }

    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Tencent instance is made on first use, and every result is passed to
        // Tencent.onActivityResultData before the local handling runs.
        if (mTencent == null) {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
                    ThemeDetailWebActivity.this);
        }
        Tencent.onActivityResultData(requestCode, resultCode, data,
                new TencentListener(this));
        // Two separate switches run one after the other: one matches on resultCode for the album
        // picks, and the other on requestCode for the WebView file chooser.
        switch (resultCode) {
            case GETSELECTPICS:
                // With no data this returns at once, so the requestCode switch below does not run
                // for this result.
                if (data == null) {
                    return;
                }
                ArrayList<String> selectedPics = data
                        .getStringArrayListExtra("hasSelects");
                showPicGrid(selectedPics);
                break;
            default:
                break;
        }
        switch (requestCode) {
            case 1:
                if (Build.VERSION.SDK_INT < 21) {
                    if (null == uploadCallback)
                        return;
                    // Below API 21 the chooser takes one Uri, which is null on cancel or when no
                    // data comes back.
                    Uri result = data == null || resultCode != RESULT_OK ? null
                            : data.getData();
                    uploadCallback.onReceiveValue(result);
                } else {
                    if (null == uploadCallbackArray)
                        return;
                    // From API 21 on, the one Uri is wrapped in an array, and the array itself
                    // becomes null when nothing was chosen.
                    Uri[] uris = new Uri[]{data == null
                            || resultCode != RESULT_OK ? null : data.getData()};
                    // On cancel or when no data is returned, the callback receives null and is
                    // cleared as well.
                    if (uris[0] == null) {
                        uris = null;
                    }
                    uploadCallbackArray.onReceiveValue(uris);
                }
                // Cleared after delivery so the next chooser result cannot be handed to a callback
                // that was already used.
                uploadCallback = null;
                uploadCallbackArray = null;
                break;
            default:
                break;
        }
    }

    // 显示引用图片列表
    private void showPicGrid(ArrayList<String> selectedPics) {
        // The field now refers to the list the album returned, and later replies and uploads use
        // it.
        this.selectedPics = selectedPics;
        if (selectedPics == null || selectedPics.isEmpty()) {
            picGrid.setVisibility(View.GONE);
        } else {
            picGrid.setVisibility(View.VISIBLE);
            // The grid is one row, sized to fit: n columns of screenWidth/5, gaps of 10 between
            // them and 20 extra. For example, a 1080 px screen with 3 pictures gives columns of
            // 216 and a width of 216*3 + 2*10 + 20 = 688.
            int width = app.getScreenWidth(ThemeDetailWebActivity.this)
                    / 5 * selectedPics.size()
                    + (selectedPics.size() - 1) * 10
                    + 20;
            int columnWidth = app.getScreenWidth(ThemeDetailWebActivity.this)
                    / 5;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, columnWidth);
            picGrid.setLayoutParams(lp);
            picGrid.setColumnWidth(columnWidth);
            picGrid.setHorizontalSpacing(10);
            picGrid.setStretchMode(GridView.NO_STRETCH);
            picGrid.setNumColumns(selectedPics.size());
            // The adapter is made once and only updated on later picks.
            if (imageGridAdapter == null) {
                imageGridAdapter = new ImageGridAdapter(ThemeDetailWebActivity.this,
                        selectedPics, app.getScreenWidth(this));
                picGrid.setAdapter(imageGridAdapter);
            } else {
                imageGridAdapter.updateData(selectedPics);
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The send button shows its active style only while the input holds text.
        if (!StringUtils.isEmpty(s.toString())) {
            sendButton.setBackgroundResource(R.drawable.send_button_active);
            sendButton.setTextColor(getResources().getColor(
                    R.color.send_text_active));
        } else {
            sendButton.setBackgroundResource(R.mipmap.send_button_normal);
            sendButton.setTextColor(getResources().getColor(
                    R.color.send_text_normal));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        // A press outside the input area hides the keyboard and both panels, unchecks the emoji
        // toggle and turns flip-to-close back on.
        if (ev.getAction() == MotionEvent.ACTION_DOWN
                && shouldHideInput(rootLayout, ev)) {
            hideSoftInput(rootLayout.getWindowToken());

            extraPanel.setVisibility(View.GONE);

            emojiPanel.setVisibility(View.GONE);

            emojiToggle.setChecked(false);
            setCanbeFilpClose(true);
        }
        // The event is still passed on, so the tapped view gets it as usual.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        if (emojicon != null) {
            inputEdit.append(emojicon.getEmoji());
        }
    }

    @Override
    public void onEmojiconBackspaceClicked() {
        // A synthetic key-down for DEL is sent to the input so it deletes as the soft keyboard's
        // backspace would. Flags 6 are FLAG_SOFT_KEYBOARD together with FLAG_KEEP_TOUCH_MODE.
        KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0,
                0, 6);
        inputEdit.dispatchKeyEvent(event);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            emojiPanel.setVisibility(View.VISIBLE);
            // 更多主面板要隐藏
            extraPanel.setVisibility(View.GONE);
            hideInput(inputEdit);
            setCanbeFilpClose(false);

        } else {
            // 更多主面板要隐藏
            emojiPanel.setVisibility(View.GONE);
            extraPanel.setVisibility(View.GONE);
            showInput(inputEdit);
            setCanbeFilpClose(true);
        }
    }

    public void setReplyData(final String url, final String tid,
                             final boolean isMe) {
        // The work is posted to the UI thread so this method can be called from any thread.
        runOnUiThread(new ReplyDataRunnable(this, url, tid, isMe));
    }

    /**
     * 查看楼层详情
     */
    public void getAllFool(String pid, int floorNum) {
        Intent intent = new Intent(this, ThemeDetailItemActivity.class);
        intent.putExtra("pid", pid);
        // The label takes the stuck posts out of the count: floorNum 5 with stickCount 2 gives
        // "第4楼" (floor 4).
        intent.putExtra("floorNum", "第" + (floorNum - stickCount + 1) + "楼");
        intent.putExtra("tid", tid);
        startActivity(intent);
    }

    protected void sendReplyRequest(String tid, String pid, String fpid,
                                    String content, String images, boolean hasUid) {
        // "source" 2 and "isweb" 1 are sent as fixed values. images is null or a JSON array
        // string, and pid/fpid pick the reply target.
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", AppUtils.getUid(this));
        map.put("tid", tid);
        map.put("pid", pid);
        map.put("fpid", fpid);
        map.put("siteid", AppUtils.getSiteId(this) + "");
        map.put("content", content);
        map.put("images", images);
        map.put("source", "2");
        map.put("isweb", "1");
        getDataFromServer(3005, map, hasUid);
    }

    /**
     * 收藏或取消收藏帖子
     */
    final void favoriteTheme(String tab) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", AppUtils.getUid(this));
        map.put("tid", tid);
        // Sends the favorite request (2015) with ctype "1"; the local flag is only changed by the
        // response handler.
        map.put("tab", tab);// NoFav 取消收藏 YesFav 收藏本帖
        map.put("ctype", "1");
        getDataFromServer(2015, map, false);
    }

    /**
     * 删除帖子*
     */
    final void deleteTheme() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", AppUtils.getUid(this));
        map.put("tid", tid);
        // Sends the delete request (3008). The response only shows a toast, and this screen stays
        // open.
        getDataFromServer(3008, map, false);
    }

    /**
     * Zan评帖子
     */
    final void praiseTheme(final String tab) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", AppUtils.getUid(this));
        map.put("tid", tid);
        map.put("tuid", authorUid);
        // NoPraise 取消点赞 YesPraise赞本帖
        map.put("tab", "1".equals(tab) ? "NoPraise" : "YesPraise");
        getDataFromServer(2014, map, true);
    }

    final void listenTheme() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", AppUtils.getUid(this));
        map.put("lid", authorUid);
        // Follows or unfollows the thread author (sent as lid), based on the current listened
        // flag.
        map.put("tab", listened ? "NoListen" : "YesListen");
        getDataFromServer(2013, map, true);
    }

    /**
     * 将图片上传到七牛服务器
     */
    final void uploadImage(String token) {
        // picUploadIndex picks both the file and its key, so qiniuKeys must have at least as many
        // entries as selectedPics. QiniuCompletion gets the result of each put.
        Logger.e(TAG, "qiniuFileKey = "
                + qiniuKeys[picUploadIndex] + " , picUploadIndex = "
                + picUploadIndex);
        new UploadManager().put(
                FileUtil.getloadImage(selectedPics.get(picUploadIndex)),
                qiniuKeys[picUploadIndex], token,
                new QiniuCompletion(this), null);
    }

    /**
     * 向服务器请求七牛上传图片需要的token*
     */
    private void requestUploadKeys() {
        Map<String, String> map = new HashMap<String, String>();
        // The token request (2006) sends the same comma-joined key string that was split into
        // qiniuKeys.
        map.put("filekey", qiniuKey);
        getDataFromServer(2006, map, false);
    }

    @Override
    public void onDataAcquiredSuccess(int type, int code, String msg,
                                      String data) {
        // Code 100 means success for every request type here, and failures mostly show the
        // server's msg.
        switch (type) {
            // 请求七牛上传图片的token
            case 2006:
                // On any failure to get tokens, the send button and loading dialog are restored so
                // the user can try again.
                if (code == 100 && !StringUtils.isEmpty(data)
                        && !"[]".equals(data)) {
                    List<String> tokens = JSON.parseArray(data, String.class);
                    if (tokens != null && !tokens.isEmpty()) {
                        // The tokens are stored so later pictures can use them, and the upload
                        // starts at index 0 with the first token.
                        this.tokens = tokens;
                        picUploadIndex = 0;
                        uploadImage(tokens.get(picUploadIndex));
                    } else {
                        sendButton.setClickable(true);
                        dismissLoadDialog();
                        showToast("图片上传失败，请重试！");
                    }
                } else {
                    sendButton.setClickable(true);
                    dismissLoadDialog();
                    showToast("图片上传失败，请重试！");
                }
                break;
            case 2014:
                // The praise, follow and favorite flags change only after the server confirms, and
                // each page update is posted to the handler.
                if (code == 100) {
                    if (praised) {
                        praised = false;
                        handler.post(new CancelPraiseRunnable(this));
                    } else {
                        praised = true;
                        handler.post(new PraiseRunnable(this));
                    }
                } else {
                    showToast(msg);
                }
                break;
            case 3008:
                if (code == 100) {
                    showToast("删除成功！");
                } else {
                    showToast("删除失败，请重试！");
                }
                break;
            case 2013:
                if (code == 100) {
                    if (listened) {
                        listened = false;
                        handler.post(new CancelListenRunnable(this));
                    } else {
                        listened = true;
                        handler.post(new ListenRunnable(this));
                    }
                } else {
                    showToast(msg);
                }
                break;
            case 2015:
                if (code == 100) {
                    if (favorited) {
                        favorited = false;
                        handler.post(new CancelFavoriteRunnable(this));
                        showToast("取消收藏！");
                    } else {
                        favorited = true;
                        showToast("收藏成功！");
                        handler.post(new FavoriteRunnable(this));
                    }
                } else {
                    showToast(msg);
                }
                break;
            case 3005:
                // The button is enabled again on any reply result, success or failure.
                sendButton.setClickable(true);
                if (code == 100) {// 回复成功
                    dismissLoadDialog();
                    showToast("回复成功！");
                    // After success, the input, panels and picture selection are reset. The
                    // selected list is cleared in place, so the adapter shares it.
                    imagesJson = null;
                    inputEdit.setText(null);
                    emojiToggle.setChecked(false);
                    setCanbeFilpClose(true);
                    extraPanel.setVisibility(View.GONE);
                    emojiPanel.setVisibility(View.GONE);
                    hideInput(inputEdit);
                    if (selectedPics != null) {
                        selectedPics.clear();
                    }
                    if (imageGridAdapter != null) {
                        imageGridAdapter.updateData(selectedPics);
                    }
                    // The reply is added to the page only when the server returned its data.
                    if (!StringUtils.isEmpty(data) && !"[]".equals(data)) {
                        appendReply(data);
                    }
                } else {// 回复失败
                    dismissLoadDialog();
                    showToast(msg);
                }
                break;
            case 3004:
                if (code == 100 && !StringUtils.isEmpty(data)
                        && !"[]".equals(data)) {// 加载成功
                    // Success shows the page and hands both the typed response and the raw text to
                    // bindPostData.
                    webContainer.setVisibility(View.VISIBLE);
                    networkErrorLayout.setVisibility(View.GONE);
                    ThreadDetailResponse response = JSON.parseObject(data,
                            ThreadDetailResponse.class);
                    bindPostData(response, data);
                } else {// 加载失败
                    // A failed load shows the error layout only when the network is down;
                    // otherwise the server's msg is shown as a toast.
                    if (!NetworkUtils.isNetworkAvailable(this)) {
                        webContainer.setVisibility(View.GONE);
                        networkErrorLayout.setVisibility(View.VISIBLE);
                    } else {
                        showToast(msg);
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * 分享图片到指定第三方应用
     */
    final void shareImage() {
        // 显示分享图片
        String shareImageUrl = null;
        // The first attachment, if there is one, becomes the share image; otherwise ShareImageTask
        // gets null.
        if (attachmentUrls != null && !attachmentUrls.isEmpty()) {
            shareImageUrl = attachmentUrls.get(0);
        }
        // 显示进度

        showLoadDialog(true);

        new ShareImageTask(this, shareImageUrl).execute();
    }
}
