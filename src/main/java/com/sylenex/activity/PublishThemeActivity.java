/*
 * Composes and sends a text post, with up to nine pictures, to a group, a topic or an activity, as
 * chosen by the launching intent's extras. A send tap runs submit, which checks the text and
 * throttles repeat taps. With pictures, it then requests one upload token per generated key
 * (response 2006), and startUpload walks the pictures by index. handleImg compresses them one
 * after another on the task executor and hands each to uploadPicsByBytes, whose upload runs
 * alongside the next compression. tokens, qiniuKeys and selectedPics are paired by index, while
 * tokenDoneMap and picDoneMap track what has finished; once both are all true the post is sent
 * (request 3007). A failure turns the send label into a retry, and tapping it runs submit again,
 * which fetches fresh keys and tokens.
 */
package com.sylenex.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.framework.core.task.ITask;
import com.framework.core.task.ListenerTask;
import com.framework.core.task.TaskExecutor;
import com.framework.core.task.ThreadTask;
import com.framework.core.task.ThreadTask.State;
import com.common.lib.util.Logger;
import com.common.lib.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sylenex.R;
import com.sylenex.adapter.PicGridAdapter;
import com.sylenex.bean.entity.TopicDetail;
import com.sylenex.util.AppUtils;
import com.umeng.analytics.MobclickAgent;
import com.upload.core.storage.OnUploadListener;
import com.upload.core.storage.UploadClient;
import com.upload.core.storage.UploadConfig;
import com.upload.core.storage.UploadConfigBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 发布话题/活动贴 - 非活动发帖时活动类型为-1
 *
 */
public class PublishThemeActivity extends BaseActivity implements DialogInterface.OnCancelListener, TextWatcher {

	/**
	 * Returned in the result intent after a successful non-activity post.
	 */
	private int type;
	/**
	 * Target ids: gid for a group post, tpid for a topic post (read only when isTopic), atpid for
	 * an activity post; submitPost sends exactly one of them.
	 */
	private String gid;
	private String tpid, atpid;
	private EditText contentEdit;
	private GridView picGrid;
	/**
	 * Local paths of the picked pictures; index i pairs with tokens index i and qiniuKeys index i.
	 * The whole list is replaced when the album returns.
	 */
	ArrayList<String> selectedPics = new ArrayList<String>();
	PicGridAdapter adapter;
	/**
	 * Upload keys in the order the uploads finished, not the order the pictures were picked;
	 * rebuilt by each startUpload and sent as the images parameter.
	 */
	JSONArray imagesJson;
	private String content;
	private String qiniuKey;
	/**
	 * Upload tokens from response 2006, one per picture; looking a token up here also tells which
	 * attempt an upload callback belongs to.
	 */
	private List<String> tokens = null;
	String TAG = "PublishThemeActivity";
	private String title;
	/**
	 * -1 means an ordinary post; any other value came from the intent and marks an activity post.
	 */
	private int activityType = -1;
	boolean uploadFailed = false;
	boolean retryPending = false;
	/**
	 * Time of the last accepted send tap in milliseconds; set to 0 when validation rejects the
	 * text, so the next tap is not throttled.
	 */
	long lastSubmitTime = 0;
	TextView rightTv;
	private boolean isTopic;
	private TaskExecutor taskExecutor;
	private int handledCount = 0;
	/**
	 * totalCount is the picture count at startUpload; successCount counts finished uploads across
	 * the first pass and the retries.
	 */
	int totalCount = 0;
	int successCount = 0;
	private UploadClient uploader;
	/**
	 * Comma-split keys from AppUtils.getQiNiuKey, one per picture index.
	 */
	private String[] qiniuKeys;
	boolean uploading = false;
	/**
	 * Done flags per token and per picture path; both start false in startUpload, and each upload
	 * success sets its pair true. Completion is judged from these maps, not from the counters.
	 */
	Map<String, Boolean> tokenDoneMap;
	Map<String, Boolean> picDoneMap;
	int submitState = 1;	//1可点击，2正在提交,3已提交

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_theme_layout);
		// An activitytype extra other than -1 selects an activity post, whose title is the
		// activity name wrapped in #; otherwise the title comes from the intent.
		if(getIntent().getIntExtra("activitytype", -1) == -1) {
			type = getIntent().getIntExtra("type", -1);
			gid = getIntent().getStringExtra("gid");
			isTopic = getIntent().getBooleanExtra("isTopic", false);
			if(isTopic) {
				tpid = getIntent().getStringExtra("tpid");
			}
			title = getIntent().getStringExtra("title");
		}else {
			activityType = getIntent().getIntExtra("activitytype", -1);
			atpid = getIntent().getStringExtra("atpid");
			title = "#"+getIntent().getStringExtra("activityname")+"#";
		}
		setTitleByType(this, R.mipmap.title_back, title, "发送", R.color.text_color_dark);
		getLeftImg(this).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showCancelDialog();
			}
		});
		initViews();
		// Send label in the title bar; submit makes it unclickable while a send is under way, and
		// the failure paths make it clickable again.
		rightTv = getRightTv(this);
		rightTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});
		initGrid();
		ImageLoader.getInstance().clearMemoryCache();
	}

	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// The grid position just after the last picked picture opens the album; with 3
			// pictures, position 3 adds and positions 0 to 2 preview.
			if(selectedPics != null && position == selectedPics.size()) {
				//待添加图片
				addPic();
			}else {
				//预览图片
				startImageBrowse(PublishThemeActivity.this, false, true,
						selectedPics, position, view);
			}
		}
	};

	@Override
	public void onBackPressed() {
		showCancelDialog();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Recolours the send label: gray once there is text, dark when the field is empty.
		if(!StringUtils.isEmpty(s.toString())) {
			setTitleByType(this, R.mipmap.title_back, title, "发送",
					R.color.text_color_gray);
		}else {
			setTitleByType(this, R.mipmap.title_back, title, "发送",
					R.color.text_color_dark);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data != null) {
			// Only result code 2 from the album is handled; the request code is not checked, and a
			// missing data intent is ignored.
			switch (resultCode) {
			case 2:
				ArrayList<String> path = data.getStringArrayListExtra("hasSelects");
				setSelectedPics(path);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Opens the album for up to 9 pictures, with those already picked selected. The pick comes
	 * back as result code 2 with "hasSelects".
	 */
	final void addPic() {
		Intent intent = new Intent(this, PhoneAlbumActivity.class);
		intent.putExtra("openStyle", 2);
		intent.putStringArrayListExtra("hasSelects", selectedPics);
		// A null list from an earlier album result counts as 0 picked.
		intent.putExtra("hasSelect", selectedPics != null ? selectedPics.size() : 0);
		intent.putExtra("maxSelect", 9);
		startActivityForResult(intent, 1);
	}

	private void setSelectedPics(ArrayList<String> path) {
		// A null or empty list hides the grid without clearing the adapter, so addPic and submit
		// then see no pictures.
		selectedPics = path;
		if(selectedPics != null && !selectedPics.isEmpty()) {
			picGrid.setVisibility(View.VISIBLE);
			adapter.replaceData(path);
		}else {
			picGrid.setVisibility(View.GONE);
		}
	}

	private void initGrid() {
		adapter = new PicGridAdapter(this, app.getScreenWidth(this));
		picGrid.setAdapter(adapter);
		picGrid.setOnItemClickListener(itemClickListener);
	}

	private void initViews() {
		contentEdit = (EditText) findViewById(R.id.theme_content_edit);
		picGrid = (GridView) findViewById(R.id.theme_pic_grid);
		contentEdit.addTextChangedListener(this);
	}

	private void startUpload() {

		// Cancelling the progress dialog goes to onCancel, which only marks the attempt failed;
		// uploads already started keep running.
		showLoadDialog(false);
		mProgressDialog.setOnCancelListener(this);
		// Resets all per-attempt state, so a retry starts again from the first picture with fresh
		// maps; callbacks from an earlier attempt are filtered by token in uploadPicsByBytes.
		uploading = false;
		retryPending = false;
		handledCount = 0;
		successCount = 0;
		totalCount = selectedPics.size();
		taskExecutor = TaskExecutor.getInstance();
		imagesJson = new JSONArray();

		tokenDoneMap = new HashMap<String, Boolean>();
		picDoneMap = new HashMap<String, Boolean>();
		for(String token : tokens) {
			tokenDoneMap.put(token, false);
		}
		for(String s : selectedPics) {
			picDoneMap.put(s, false);
		}

		// Starts the chain at index 0; each finished compression advances it.
		handleImg(tokens, 0);
	}

	/**
	 * 启动异步线程处理单张，监听回调在做几种不同的后续操作
	 * @param picsList
	 * @param currentHandleIndex 当前正在处理的图片
	 */
	private void handleImg(final List<String> picsList, final int currentHandleIndex) {
		Logger.e(TAG, "handleImg currentHandleIndex = " + currentHandleIndex);
		//依次处理
		final String picPath = selectedPics.get(currentHandleIndex);
		final ListenerTask task = new ListenerTask();
		//开始或重试处理图片
		task.setListener(new ThreadTask.ITaskListener() {

			@Override
			public void onTaskStart() {
				Logger.e(TAG, "onTaskStart currentHandleIndex = " + currentHandleIndex);
			}

			@Override
			public void onTaskRuning(int progress) {
				Logger.e(TAG, "onTaskRuning progress = " + progress + " currentHandleIndex = " + currentHandleIndex);
				// Shows the 1-based picture number; the third of five pictures at 40% reads
				// 3/5(40%).
				showLoadMsgDialog(false, "正在上传……" + (currentHandleIndex + 1) + "/" + selectedPics.size() + "(" + progress + "%)");
			}

			@Override
			public void onTaskFinished(State state, ITask task) {
				Logger.e(TAG, "onTaskFinished state = " + state + " currentHandleIndex = " + currentHandleIndex);
				// States other than COMPLETED are ignored, so the chain stops there without
				// entering the retry state.
				if(state == State.COMPLETED) {	//成功则压缩后异步上传
					int imgLevel = app.getUploadImgLevel(PublishThemeActivity.this);
					// Compresses at the app's configured level and reads the result back; null
					// bytes mean the picture could not be prepared.
					String localPicKey = compressImage(picPath, imgLevel);
					byte[] bytes = readLocalImage(localPicKey);
					if(bytes != null) {
						// The next picture is compressed only after this one is ready, while this
						// one's upload runs in parallel; with 3 pictures, index 0 uploads while
						// index 1 compresses, and index 2 only uploads.
						if(currentHandleIndex + 1 < picsList.size()) {	//未处理完，递归
							//异步上传
							uploadPicsByBytes(bytes, currentHandleIndex, picsList.get(currentHandleIndex));
							handleImg(picsList, currentHandleIndex + 1);
						}else {	//最后一张，不在递归，上传完成，等待线程回调
							uploadPicsByBytes(bytes, currentHandleIndex, picsList.get(currentHandleIndex));
						}

					}else {
						//进入重试
						uploadFailed = true;
						// A picture that cannot be read stops the chain, and the pictures after it
						// are not processed.
						retryPending = true;
						rightTv.setClickable(true);
						dismissLoadDialog();
						showToast("图片上传失败，请重试！");
						rightTv.setText("重试");
						rightTv.setTextColor(getResources().getColor(R.color.PASSAGE_FONT_COLOR));
					}

				}
			}
		});
		taskExecutor.execute(task);
	}

	/**
	 * 异步上传单张
	 * @param data
	 */
	private void uploadPicsByBytes(byte[] data, final int picIndex, final String token) {
		Logger.e(TAG, "uploadPicsBybytes 正在上传 picIndex = " + picIndex);

		if(uploader == null) {
			// Created once and reused for every later upload, retries included.
			UploadConfig config = new UploadConfigBuilder().connectTimeout(20).responseTimeout(60).build();
			uploader = new UploadClient(config);
		}

		// Uploads under the key at the picture's own index, authorised by its token.
		uploader.put(data, qiniuKeys[picIndex], token,
				new OnUploadListener() {

			@Override
			public void onUploadSuccess(String key) {

				Logger.e(TAG, "onUploadSuccess KEY = " + key);
				// An upload of an earlier attempt, whose token a retry replaced, is not counted.
				if(getTokenIndex(token) < 0) {
					return;
				}
				uploadFailed = false;

				// Keys are appended in completion order, so imagesJson may not follow the picking
				// order.
				imagesJson.put(key);

				successCount ++;

				tokenDoneMap.put(token, true);
				picDoneMap.put(getPicPathForToken(token), true);

				// Submission waits until every token and every picture is done; the callback that
				// completes the last pair calls submitPost.
				if(!hasFailedToken() && !hasUnfinishedPic()) {
					showLoadMsgDialog(false, "正在提交……");
					submitPost();
				}
			}

			@Override
			public void onUploadProgress(String key, double percent) {

				Logger.e(TAG, "KEY = " + key + " PERCENT = " + percent);
			}

			@Override
			public void onUploadError(String key, int code, String message) {
				Logger.e(TAG, "onUploadError KEY = " + key + " MSG = " + message);
				// The token's flag stays false, which getFailedToken and hasFailedToken later
				// report.
				uploadFailed = true;
				retryPending = true;
				uploading = false;
				rightTv.setClickable(true);
				dismissLoadDialog();
				showToast("第 " + (picIndex + 1) + "张 上传失败，请重试！");
				rightTv.setText("重试");
				rightTv.setTextColor(getResources().getColor(R.color.PASSAGE_FONT_COLOR));
				return;
			}
		}, null);
	}

	/**
	 * Uploads one picture again under the key paired with its token. On success it either submits
	 * or moves on to the next pending token, so retries run one at a time.
	 */
	private void reuploadPicBytes(byte[] data, final String token) {
		if(uploader == null) {
			UploadConfig config = new UploadConfigBuilder().connectTimeout(20).responseTimeout(60).build();
			uploader = new UploadClient(config);
		}

		String key = getQiniuKeyForToken(token);
		uploader.put(data, key, token,
				new OnUploadListener() {

			@Override
			public void onUploadSuccess(String key) {

				Logger.e(TAG, "onUploadSuccess KEY = " + key);
				uploading = false;
				uploadFailed = false;

				final String currentKey = key;
				imagesJson.put(currentKey);

				successCount ++;

				tokenDoneMap.put(token, true);
				picDoneMap.put(getPicPathForToken(token), true);

				Logger.e(TAG, "onUploadSuccess successCount = " + successCount);

				// If every token is done but a picture flag is still false, neither branch runs
				// and nothing further starts.
				if(!hasFailedToken() && !hasUnfinishedPic()) {
					submitPost();
				}else if(hasFailedToken()){
					//再次递归上次失败的图片
					Logger.e(TAG, "onUploadSuccess hasFaildToken() = " + hasFailedToken());
					retryFailedUpload();
				}
			}

			@Override
			public void onUploadProgress(String key, double percent) {

				Logger.e(TAG, "KEY = " + key + " PERCENT = " + percent);
			}

			@Override
			public void onUploadError(String key, int code, String message) {

				Logger.e(TAG, "onUploadError KEY = " + key + " CODE = " + code + " MSG = " + message);
				uploadFailed = true;
				retryPending = true;
				uploading = false;
				// Marks the token pending again, so a later retryFailedUpload picks it up.
				tokenDoneMap.put(token, false);
				rightTv.setClickable(true);
				dismissLoadDialog();
				// getTokenIndex gives a 0-based index, shown here 1-based.
				showToast("第 " + (getTokenIndex(token) + 1) + "张 上传失败，请重试！");
				rightTv.setText("重试");
				rightTv.setTextColor(getResources().getColor(R.color.PASSAGE_FONT_COLOR));
				return;
			}
		}, null);
	}

	/**
	 * 重试
	 * @param contextToken
	 */
	final void retryHandleImg(final String contextToken) {
		Logger.e(TAG, "重试 handleImg ");
		// A token that is not in the current list belongs to an earlier attempt and is dropped.
		if(tokens.indexOf(contextToken) < 0) {
			return;
		}
		// The token's position in tokens selects its picture path.
		final String picPath = selectedPics.get(tokens.indexOf(contextToken));
		//开始或重试处理图片
		final ListenerTask task = new ListenerTask();
		task.setListener(new ThreadTask.ITaskListener() {

			@Override
			public void onTaskStart() {
			}

			@Override
			public void onTaskRuning(int progress) {

				Logger.e(TAG, "onTaskRuning progress = " + progress);
				// Counts finished uploads, so with 2 of 5 done it reads 3/5.
				showLoadMsgDialog(false, "正在上传……" + (successCount + 1) + "/" + totalCount + "(" + progress + "%)");
			}

			@Override
			public void onTaskFinished(State state, ITask task) {
				if(state == State.COMPLETED) {
					int imgLevel = app.getUploadImgLevel(PublishThemeActivity.this);
					String localPicKey = compressImage(picPath, imgLevel);
					byte[] bytes = readLocalImage(localPicKey);

					// Unlike handleImg, the bytes are passed on even when they are null.
					reuploadPicBytes(bytes, contextToken);
				}
			}
		});
		taskExecutor.execute(task);
	}

	private String getQiniuKeyForToken(String token) {
		// The token must be in tokens; an index of -1 makes the array access throw.
		int index = tokens.indexOf(token);
		return qiniuKeys[index];
	}

	final String getPicPathForToken(String token) {
		// The token must be in tokens; selectedPics.get(-1) would throw.
		String path = selectedPics.get(tokens.indexOf(token));
		return path;
	}

	final int getTokenIndex(String token) {
		return tokens.indexOf(token);
	}

	/**
	 * 最后提交tp或增文
	 */
	final void submitPost() {
		// Marks the post as sending; onDataAcquiredSuccess sets 3 on success or back to 1 on
		// failure.
		submitState = 2;
		Map params = new HashMap();
		// Activity posts send atpid; other posts send tpid for a topic or gid for a group, each
		// with its own tab value.
		if(activityType == -1) {
			if(isTopic) {
				params.put("tpid", tpid);
				params.put("tab", "topic");
			}else {
				params.put("gid", gid);
				params.put("tab", "group");
			}
		}else {
			params.put("atpid", atpid);
			params.put("tab", "activity");
		}
		params.put("uid", AppUtils.getUid(this));
		params.put("content", content);
		params.put("source", "2");
		params.put("siteid", "" + AppUtils.getSiteId(this));
		// images is null only when startUpload has never run in this activity instance.
		params.put("images", imagesJson == null ? null : imagesJson.toString());
		// The reply arrives in onDataAcquiredSuccess as interface 3007.
		getDataFromServer(3007, params, false);
	}

	final void showCancelDialog() {
		// The confirm button finishes the activity without setting a result; the cancel button
		// only closes the dialog.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.getWindow().setContentView(R.layout.custom_dialog);
		TextView summaryTv = (TextView)dialog.getWindow().findViewById(R.id.dialog_summary);
		summaryTv.setText("确定要取消发帖？");
		dialog.getWindow().findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.getWindow().findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
	}

	final void submit() {

		// The minimum length is measured by AppUtils.GetStrNum, while the 1000 limit uses plain
		// String length.
		hideKeyboard(contentEdit);
		content = contentEdit.getText().toString();
		if(StringUtils.isEmpty(content)) {
			lastSubmitTime = 0;
			showToast("内容不能为空");
			return;
		}else if(AppUtils.GetStrNum(content) < 4) {
			lastSubmitTime = 0;
			showToast("内容长度至少需2个汉字或4个字符");
			return;
		}else if(content.length() > 1000) {
			lastSubmitTime = 0;
			showToast("内容不得超过1000字");
			return;
		}
		// Taps within 5000 ms of the last accepted one are refused: after an accepted tap at 10000
		// ms, a tap at 13000 ms gives 3000 < 5000 and only shows a toast.
		if(System.currentTimeMillis() - lastSubmitTime < 5000) {
			showToast("请不要频繁重试！");
			return;
		}else {
			lastSubmitTime = System.currentTimeMillis();
		}

		// Made clickable again by the 3007 reply, by a failed token request and by the upload
		// failure handlers.
		rightTv.setClickable(false);

		if(selectedPics != null && !selectedPics.isEmpty()) {
			// Keys are generated for the picture count and split on commas, one per index; the
			// token request for them answers as interface 2006.
			qiniuKey = AppUtils.getQiNiuKey("topic", selectedPics.size());
			qiniuKeys = qiniuKey.split(",");
			showLoadMsgDialog(false, "正在上传…… 1/" + selectedPics.size());
			doGetQiniuToken(qiniuKey);
		}else {
			// Without pictures, the post is sent at once.
			showLoadDialog(false);
			submitPost();
		}
	}

	@Override
	public void onDataAcquiredSuccess(int interfaceType, int code, String msg,
			String data) {
		switch (interfaceType) {
		case 3007:
			dismissLoadDialog();
			rightTv.setClickable(true);
			// Code 100 means success for both requests handled here.
			if(code == 100) {
				submitState = 3;
				showToast("发表成功！");
				// Ordinary posts return only their type, with result code 3. Activity posts return
				// a TopicDetail parsed from the reply, filled with the current avatar, the picture
				// count and zeroed counters.
				if(activityType == -1) {
					Intent intent = new Intent();
					intent.putExtra("type", type);
					setResult(3, intent);
				}else {	//活动贴
					TopicDetail detail = JSON.parseObject(data, TopicDetail.class);
					detail.setUavatar(AppUtils.GetUserImage(this));
					if(selectedPics != null) {
						detail.setPicnum(selectedPics.size() + "");
					}
					detail.setThreadUserFav("false");
					detail.setThreadUserPraise("false");
					detail.setTpid(detail.getId());
					detail.setPraise("0");
					detail.setReplies("0");
					Intent intent = new Intent();
					intent.putExtra("topicDetail", detail);
					setResult(3, intent);
				}
				finish();
			}else {
				submitState = 1;
				showToast(msg);
			}
			break;
		case 2006:
			//请求七牛的tokens
			if(code == 100 && !StringUtils.isEmpty(data) && !"[]".equals(data)) {
				tokens = JSON.parseArray(data, String.class);
				if(tokens == null || tokens.isEmpty()) {
					dismissLoadDialog();
					showToast("图片上传失败，请重试！");
				}else {
					startUpload();
				}
			}else {
				rightTv.setClickable(true);
				dismissLoadDialog();
				showToast("图片上传失败，请重试！");
			}
			break;

		default:
			break;
		}
	}

	final void retryFailedUpload() {
		// HashMap iteration order is unspecified, so the token retried first need not follow the
		// picking order.
		String asdToken = getFailedToken();
		if(!StringUtils.isEmpty(asdToken)) {
			retryHandleImg(asdToken);
			showLoadMsgDialog(false, "正在上传……" + successCount + "/" + totalCount);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Logger.e(TAG, "onCancel ....successSize = " + successCount);
		// Cancelling the progress dialog marks the attempt failed and shows a hint.
		markUploadFailed(true);
	}

	private void markUploadFailed(boolean showHint) {
		// Only picture posts change state here; a cancelled text-only send leaves the label as it
		// is.
		if(selectedPics != null && !selectedPics.isEmpty()) {
			retryPending = true;
			uploadFailed = true;
			rightTv.setText("重试");
			rightTv.setTextColor(getResources().getColor(R.color.PASSAGE_FONT_COLOR));
			if(showHint) {
				showToast("上传被取消，请重试！");
			}
		}
	}

	final String getFailedToken() {
		// Returns the first token whose flag is false in map iteration order, or null when all are
		// done.
		for(Map.Entry<String, Boolean> entry : tokenDoneMap.entrySet()) {
			if(!entry.getValue()) {
				return entry.getKey();
			}
		}
		return null;
	}

	final boolean hasFailedToken() {
		for(Map.Entry<String, Boolean> entry : tokenDoneMap.entrySet()) {
			Logger.e(TAG, "hasFaildToken KEY = " + entry.getKey() + " VALUE = " + entry.getValue());
			if(!entry.getValue()) {
				return true;
			}
		}
		return false;
	}

	final boolean hasUnfinishedPic() {
		// True while any picked path is not yet uploaded; an empty map gives false.
		for(Map.Entry<String, Boolean> entry : picDoneMap.entrySet()) {
			if(!entry.getValue()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Reports pause and resume to the analytics library along with the activity lifecycle.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
