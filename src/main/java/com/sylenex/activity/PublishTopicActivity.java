/*
 * Lets the user write a post, attach pictures and publish it, either under a chosen topic or, when
 * a title extra is given, into the group named by the gid extra. Topics are fetched on create and
 * shown in a grid, where one can be picked. Submit validates the text, then either posts at once
 * or first asks for upload tokens. The token reply (id 2006) starts a per-picture upload on the
 * shared task executor, with progress kept in token and path maps. The post itself goes out as
 * request 3007, and a success reply is returned to the caller as a TopicDetail with result code 4.
 */
package com.sylenex.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.framework.core.task.ListenerTask;
import com.framework.core.task.TaskExecutor;
import com.common.lib.util.Logger;
import com.common.lib.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.upload.core.storage.UploadClient;
import com.upload.core.storage.UploadConfig;
import com.upload.core.storage.UploadConfigBuilder;
import com.sylenex.R;
import com.sylenex.adapter.PicGridAdapter;
import com.sylenex.adapter.TopicListAdapter;
import com.sylenex.bean.entity.Topic;
import com.sylenex.bean.entity.TopicDetail;
import com.sylenex.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/*
获取 发布帖子 所需数据，及交互
 */
public class PublishTopicActivity extends BaseActivity2 implements
		DialogInterface.OnCancelListener, TextWatcher {

	/**
	 * Title-bar right text that acts as the submit button; it is relabelled "重试" during picture
	 * upload and retry.
	 */
	TextView rightButton;
    /**
     * A non-empty title puts the screen in group mode: the topic picker is hidden and no topicId
     * is required. topicId is set from a grid pick or from result code 22.
     */
    String topicId, title;
    private String content;
    private LinearLayout topicLayout;
    TextView topicNameView;
    ArrayList<String> picPaths = null; // 选中的图片路径

	private EditText contentEdit;
	private GridView picGrid, topicGrid;
    List<Topic> topicList;
    TopicListAdapter topicAdapter;
    PicGridAdapter picAdapter;

    String TAG = "PublishTopicActivity";
    /**
     * Both flags are set to true together by showRetry; startUpload sets uploading back to false.
     */
    boolean uploading = false, retrying = false;
    /**
     * Time of the last accepted submit. Validation failures reset it to 0 so that a corrected
     * retry is not held back by the 5000 ms throttle.
     */
    long lastSubmitTime = 0;
    /**
     * Set to 2 in submitTopic, to 3 on a successful 3007 reply and back to 1 on a failed one.
     */
    int state = 1; // 1-未提交，2-提交中，3-已完成

    private AdapterView.OnItemClickListener itemClickListener = new GridItemClickListener(this);

	private int failCount = 0; // 回传失败计数
    int successCount = 0, totalCount = 0; // 成功数及总数
    private TaskExecutor taskExecutor;
    /**
     * Lookups by token take the token's index in this list and use it in picPaths and qiniuKeys,
     * so the three lists are read as parallel.
     */
    private List<String> tokens = null; // 上传凭证列表
    /**
     * Maps each token to whether it has uploaded; startUpload marks all of them false. Being a
     * HashMap, iteration follows hash order, not picture order.
     */
    Map<String, Boolean> tokenUploadState;
    /**
     * Keyed by picture path, so two identical paths share one entry.
     */
    Map<String, Boolean> picUploadState;

    private UploadClient uploader;
    boolean cancelled = false;

    /**
     * Comma-joined key string for all pictures; qiniuKeys is its split. For example "a,b" gives
     * the keys ["a","b"], and picture index 1 uploads under "b".
     */
    private String qiniuKey;
    private String[] qiniuKeys;

    private String gid;
    /**
     * Recreated empty by each startUpload and sent as the images parameter. It stays null if no
     * upload has started, and then images is sent as null.
     */
    JSONArray uploadedImages;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_topic);

        title = getIntent().getStringExtra("title");
        gid = getIntent().getStringExtra("gid");
        // Without a title the header falls back to "发帖"; either way the right text starts dark and
        // onTextChanged recolours it.
        if (!StringUtils.isEmpty(title)) {
            initTitleViewWithRight(this, R.mipmap.title_back, title, "发送", R.color.text_color_dark);
        } else
            initTitleViewWithRight(this, R.mipmap.title_back, "发帖", "发送", R.color.text_color_dark);
		getLeftImg(this).setOnClickListener(new BackClickListener(this));

        initViews();

		rightButton = getRightTv(this);
		rightButton.setOnClickListener(new SubmitClickListener(this));

		// Drops the image loader's in-memory cache and hints the VM to collect garbage before the
		// picture grid is built.
		ImageLoader.getInstance().clearMemoryCache();
		System.gc();

        loadTopics();
        initPicGrid();
	}

    /**
     * Group mode asks for topics with action 4006 plus gid, otherwise with 4005. Both replies are
     * handled by the same case in onDataAcquiredSuccess.
     */
    private void loadTopics() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("siteid", AppUtils.getSiteId(this) + "");
        if (!StringUtils.isEmpty(title)) {
            params.put("gid", gid);
            getDataFromServer(4006, params, true);
        } else
            getDataFromServer(4005, params, true);
    }

    private void initViews() {
        topicLayout = (LinearLayout) findViewById(R.id.topic_container);
        // The topic container is shown only in topic mode, because group posts take no topic.
        if (!StringUtils.isEmpty(title)) {
            topicLayout.setVisibility(View.GONE);
        } else
            topicLayout.setVisibility(View.VISIBLE);
        topicNameView = (TextView) findViewById(R.id.topic_name);
        contentEdit = (EditText) findViewById(R.id.edit_article);
        contentEdit.clearFocus();
        contentEdit.addTextChangedListener(this);

        picGrid = (GridView) findViewById(R.id.gv_pics);
        topicGrid = (GridView) findViewById(R.id.gv_topic);

        ((LinearLayout) findViewById(R.id.topic_container)).setOnClickListener(new PicAreaClickListener(this));
        topicGrid.setOnItemClickListener(new TopicItemClickListener2(this));
    }

    private void initPicGrid() {
        picAdapter = new PicGridAdapter(this, app.getScreenWidth(this));
        picGrid.setAdapter(picAdapter);
        picGrid.setOnItemClickListener(itemClickListener);
    }

    /**
     * The dialog is shown before its window content is replaced, so the custom layout and its
     * buttons exist by the time findViewById runs on the window.
     */
    final void showCancelDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.getWindow().setContentView(R.layout.exit_theme_alerdiog);
        TextView dialogText = (TextView) dialog.getWindow().findViewById(R.id.dialog_text);
        dialogText.setText("确定要取消发帖？");
        dialog.getWindow().findViewById(R.id.dialog_btn_confirm).setOnClickListener(new CancelConfirmListener(this, dialog));
        dialog.getWindow().findViewById(R.id.dialog_btn_cancel).setOnClickListener(new CancelDismissListener(this, dialog));
    }

    /**
     * A null or empty selection hides the grid and leaves picPaths without pictures, so submit
     * then posts without an upload.
     */
    private void showPics(ArrayList<String> hasSelectedPics) {
        picPaths = hasSelectedPics;
        if (hasSelectedPics == null || hasSelectedPics.isEmpty()) {
            picGrid.setVisibility(View.GONE);
        } else {
            picGrid.setVisibility(View.VISIBLE);
            picAdapter.replaceData(picPaths);
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are told apart by resultCode, not requestCode: 2 carries the selected picture
		// paths and 22 carries a topic chosen from the full list.
		if (data == null)	return;
		switch (resultCode) {
			case 2:
				showPics(data.getStringArrayListExtra("hasSelects"));
				break;
            case 22:
                topicId = data.getStringExtra("topicId");
                topicNameView.setTextColor(getResources().getColor(R.color.theme_color));
                topicNameView.setText("#" + data.getStringExtra("topicName") + "#");
                // a topic picked from all topics takes the place of the one marked in the grid
                if (topicAdapter != null) {
                    topicAdapter.selected = -1;
                    topicAdapter.notifyDataSetChanged();
                }
                break;
        }
	}

    /**
     * Queues one UploadListener task for the picture at picIndex. startUpload begins the chain at
     * index 0.
     */
    void handleImage(List<String> tks, int picIndex) {
		Logger.e(TAG, "handleImg currentHandleIndex = " + picIndex);
		ListenerTask listenerTask = new ListenerTask();
		String path = picPaths.get(picIndex);
		listenerTask.setListener(new UploadListener(this, picIndex, path, tks));
		taskExecutor.execute(listenerTask);
	}

    /**
     * Creates the upload client on first use with timeouts of 20 and 60, then stores the bytes
     * under the key with the same index as the picture. An index past the key count throws
     * ArrayIndexOutOfBoundsException.
     */
    void uploadPicBytes(final byte[] bytes, int picIndex, String token) {
        Logger.e(TAG, "uploadPicsBybytes 正在上传 picIndex = " + picIndex);

        if (uploader == null) {
            UploadConfig uc = new UploadConfigBuilder().connectTimeout(20).responseTimeout(60).build();
            uploader = new UploadClient(uc);
        }
        uploader.put(bytes, qiniuKeys[picIndex], token, new PicUploadCallback(this, picIndex, token), null);
    }

    /**
     * The key is found through the token's position in tokens. A token not in the list gives index
     * -1 and an ArrayIndexOutOfBoundsException.
     */
    void uploadBytes(final byte[] bytes, String token) {
        if (uploader == null) {
            UploadConfig uc = new UploadConfigBuilder().connectTimeout(20).responseTimeout(60).build();
            uploader = new UploadClient(uc);
        }
        uploader.put(bytes, getKeyByToken(token), token, new BytesUploadCallback(this, token), null);
    }

    /**
     * Does nothing when no pictures are selected. Otherwise it enters retry mode and turns the
     * button into a theme-coloured "重试".
     */
    void showRetry(boolean showToast) {
        if (picPaths == null || picPaths.isEmpty())
            return;
        uploading = true;
        retrying = true;
        rightButton.setText("重试");
        rightButton.setTextColor(getResources().getColor(R.color.theme_color));
        if (showToast)
            showToast("上传被取消，请重试！");
    }
	
	@Override
	public void onCancel(DialogInterface dialog) {
		Logger.e(TAG, "onCancel ....successSize = " + successCount);
        showRetry(true);
	}

	/**
	 * The progress text uses the current counts; with 2 of 3 done it reads "正在上传……2/3". Only one
	 * pending token is retried here. If none is pending, null is passed and retryImage starts
	 * nothing.
	 */
	final void retryUpload() {
		Logger.e(TAG, "retryUpload .... ");
		showLoadMsgDialog(false, "正在上传……" + successCount + "/" + totalCount);
		// 先将之前已经在上传的图片上传完成
		retryImage(firstPendingToken());
		Logger.e(TAG, "retryUpload .... 1");
	}

	/**
	 * True when any token is still marked false, which covers both tokens not yet uploaded and
	 * failed ones. An empty map gives false.
	 */
	final boolean hasFailedToken() {
		boolean result = false;
		for (Map.Entry<String, Boolean> entry: tokenUploadState.entrySet()) {
			Logger.e(TAG, "hasFaildToken KEY = " + entry.getKey() + " VALUE = " + entry.getValue());
			if (!entry.getValue()) {
				result = true;
				break;
			}
		}
		return result;
	}

	// 获取 第一个 上传失败的token
	final String firstPendingToken() {
		String faildToken = null;
		// The first false entry in hash order, which need not be the lowest picture index; null
		// when all tokens are done.
		for (Map.Entry<String, Boolean> entry: tokenUploadState.entrySet()) {
			if (!entry.getValue()) {
				faildToken = entry.getKey();
				break;
			}
		}
		return faildToken;
	}

	/**
	 * Same check as hasFailedToken, but over picture paths.
	 */
	final boolean hasPendingPic() {
		boolean result = false;
		for (Map.Entry<String, Boolean> entry: picUploadState.entrySet()) {
			if (!entry.getValue()) {
				result = true;
				break;
			}
		}
		return result;
	}

	// 重试上传
	final void retryImage(String token) {
		Logger.e(TAG,"重试 handleImg ");
		// The index guard rejects both null and unknown tokens, so only a listed token leads to a
		// retry task for its picture.
		if (tokens.indexOf(token) >= 0) {
			String path = picPaths.get(tokens.indexOf(token));
			final ListenerTask listenerTask = new ListenerTask();
			listenerTask.setListener(new RetryUploadListener(this, path, token));
			taskExecutor.execute(listenerTask);
		}
	}
		
	final String getPathByToken(String token) {
		// No guard here: an unknown token gives get(-1), which throws IndexOutOfBoundsException.
		return picPaths.get(tokens.indexOf(token));
	}

	final int indexOfToken(String token) {
		return tokens.indexOf(token);
	}

	private String getKeyByToken(String token) {
			return qiniuKeys[tokens.indexOf(token)];
    }

    /**
     * Checks run in order: topic (topic mode only), empty text, at least 4 by AppUtils.GetStrNum,
     * at most 1000 UTF-16 chars, then the 5 s throttle. For example, valid taps at t=0 and t=3000
     * ms refuse the second without updating the time, so a tap at t=5000 ms goes through.
     */
    final void submit() {
        hideSoftInput(contentEdit); // 发送前隐藏键盘
        content = contentEdit.getText().toString();
        if (StringUtils.isEmpty(title) && StringUtils.isEmpty(topicId)) {
            lastSubmitTime = 0;
            showToast("请选择一个话题");
            return;
        }
        if (StringUtils.isEmpty(content)) {
            lastSubmitTime = 0;
            showToast("内容不能为空");
            return;
        }
        if (AppUtils.GetStrNum(content) < 4) {
            lastSubmitTime = 0;
            showToast("内容长度至少需2个汉字或4个字符");
            return;
        }
        if (content.length() > 1000) {
            lastSubmitTime = 0;
            showToast("内容不得超过1000字");
            return;
        }
        if ((System.currentTimeMillis() - lastSubmitTime) < 5000) {
            showToast("请不要频繁重试！");
            return;
        }
        lastSubmitTime = System.currentTimeMillis();

        if (picPaths == null || picPaths.isEmpty()) {
            //没有图片
            rightButton.setClickable(false);
            submitTopic();
            return;
        }
        // One key is requested per selected picture.
        qiniuKey = AppUtils.getQiNiuKey("topic", picPaths.size());
        qiniuKeys = qiniuKey.split(",");

        rightButton.setTextColor(getResources().getColor(R.color.text_color_dark));
        rightButton.setText("重试");
        // With 3 pictures this reads "正在上传…… 1/3". The token reply arrives as action 2006.
        showLoadMsgDialog(false, "正在上传…… 1/" + picPaths.size());
        doGetQiniuToken(qiniuKey);
    }

    /**
     * topicId may be null in group mode, and images is null unless an upload has started.
     */
    final void submitTopic() {
        state = 2;
        Map<String, String> params = new HashMap<String, String>();
        if (StringUtils.isEmpty(title)) // 话题
            params.put("tab", "topic");
        else {
            params.put("tab", "group");
            params.put("gid", gid);
        }
        params.put("uid", AppUtils.getUid(this));
        params.put("tpid", topicId);
        params.put("content", content);
        params.put("source", "2");
        params.put("siteid", AppUtils.getSiteId(this) + "");
        params.put("images", uploadedImages == null? null : uploadedImages.toString());
        getDataFromServer(3007, params, false);
    }

    /**
     * Resets the counters, the result array and both state maps on each run, so a new submit never
     * reuses the previous run's progress. It needs tokens to be non-empty, which the 2006 handler
     * checks before calling it.
     */
    private void startUpload() {
        showLoadDialog(false);
        mProgressDialog.setOnCancelListener(this);
        cancelled = false;
        uploading = false;
        failCount = 0; successCount = 0; totalCount = picPaths.size();
        taskExecutor = TaskExecutor.getInstance();

        uploadedImages = new JSONArray();

        tokenUploadState = new HashMap<String, Boolean>();
        picUploadState = new HashMap<String, Boolean>();

        for (String token : tokens)
            tokenUploadState.put(token, false);
        for (String path : picPaths)
            picUploadState.put(path, false);

        handleImage(tokens, 0);
    }

    @Override
	public void onDataAcquiredSuccess(int actId, int recode, String msg, String data) {
        switch (actId) {
            case 4006:
            case 4005:
                // An exact "[]" hides the topic grid with no toast, even when recode is not 100.
                // Any other failure shows the server message.
                if (recode != 100 || StringUtils.isEmpty(data) || "[]".equals(data)) {
                    if (!StringUtils.isEmpty(data) && "[]".equals(data)) {
                        topicGrid.setVisibility(View.GONE);
                        return;
                    }
                    showToast(msg);
                    return;
                }
                topicList = JSON.parseArray(data, Topic.class);
                if (topicList == null || topicList.isEmpty())
                    topicGrid.setVisibility(View.GONE);
                else {
                    topicGrid.setVisibility(View.VISIBLE);
                    // Each successful topic reply builds a fresh adapter.
                    topicAdapter = new TopicListAdapter(this);
                    topicAdapter.setTopicDatas(topicList);
                    topicGrid.setAdapter(topicAdapter);
                }
                break;
            case 3007: // 发帖
                dismissLoadDialog();
                Logger.e(TAG, "data = " + data);
				// A failure puts state back to 1 and keeps the screen open. On success the parsed
				// detail is returned to the caller with result code 4 and the screen finishes.
				if(recode != 100 || StringUtils.isEmpty(data) || "[]".equals(data)) {
                    state = 1;
					showToast(msg);
                } else {
                    state = 3;
                    showToast("发表成功！");
                    TopicDetail td = JSON.parseObject(data, TopicDetail.class);
                    // 重写部分关键参数
                    td.setUavatar(AppUtils.GetUserImage(this));
                    // picnum is the selected count, "0" for an empty list, and it is left unset
                    // when picPaths is null.
                    if (picPaths != null)
                        td.setPicnum(picPaths.size() + "");
                    td.setThreadUserFav("false");
                    td.setThreadUserPraise("false");
                    // The topic id field is filled from the new post's own id.
                    td.setTpid(td.getId());
                    td.setPraise("0");
                    td.setReplies("0");

                    Intent intent = new Intent();
                    intent.putExtra("topicDetail", td);
                    setResult(4, intent);
					finish();
				}

                if (rightButton != null)
				    rightButton.setClickable(true);
                break;
            case 2006: // 图片七牛token
                // A failed reply and an empty token list are handled alike: the dialog closes, a
                // toast appears and the button becomes clickable again.
                if (recode != 100 || StringUtils.isEmpty(data) || "[]".equals(data)) {
                    dismissLoadDialog();
                    showToast("图片上传失败，请重试！");
                    rightButton.setClickable(true);
                    return;
                }
                tokens = JSON.parseArray(data, String.class);
                if (tokens == null || tokens.isEmpty()) {
                    dismissLoadDialog();
                    showToast("图片上传失败，请重试！");
                    rightButton.setClickable(true);
                    return;
                }
                startUpload();
                break;
        }
    }

	public void onPause() {
		super.onPause();
		// Reports pause and resume to the analytics agent so that screen sessions are tracked.
		MobclickAgent.onPause(this);
    }

	public void onResume() {
		super.onResume();	
		MobclickAgent.onResume(this);
    }

	@Override
	public void onBackPressed() {
        showCancelDialog();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!StringUtils.isEmpty(s.toString())) {
            if (!StringUtils.isEmpty(title))
                initTitleViewWithRight(this, R.mipmap.title_back, title, "发送", R.color.text_color_gray);
            else
                initTitleViewWithRight(this, R.mipmap.title_back, "发帖", "发送", R.color.text_color_gray);
        } else {
            if (!StringUtils.isEmpty(title))
                initTitleViewWithRight(this, R.mipmap.title_back, title, "发送", R.color.text_color_dark);
            else
                initTitleViewWithRight(this, R.mipmap.title_back, "发帖", "发送", R.color.text_color_dark);
        }
    }

	@Override
	public void afterTextChanged(Editable s) {}
}
