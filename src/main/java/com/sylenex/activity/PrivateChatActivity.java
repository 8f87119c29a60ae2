/*
 * Runs a one-to-one chat screen. It reads the partner's id, name and avatar from the launching
 * intent, and fetches the name and avatar from the server (request 2010) when no name was passed.
 * It then checks chat limits (request 5001) before loading the conversation and building the list
 * adapter. Text goes out as one message, while picked images are sent one at a time: each
 * successful send advances selectedIndex through selectedImagePaths and starts the next. Sent
 * messages are reported to the server (request 6001), and chat events are listened for only
 * between onResume and onStop.
 */
package com.sylenex.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.common.lib.util.DeviceUtils;
import com.common.lib.util.Logger;
import com.common.lib.util.StringUtils;
import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMConversation.EMConversationType;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.PathUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sylenex.ChatSettingActivity;
import com.sylenex.R;
import com.sylenex.adapter.ChatAdapter;
import com.sylenex.emoji.Emojicon;
import com.sylenex.emoji.EmojiconClickListener;
import com.sylenex.emoji.EmojiconEditText;
import com.sylenex.model.chat.ChatUser;
import com.sylenex.model.extension.ImageExtension;
import com.sylenex.model.extension.PushExtension;
import com.sylenex.model.extension.TextExtension;
import com.sylenex.model.response.ChatLimitResponse;
import com.sylenex.model.entity.UserInfo2;
import com.sylenex.util.AppManager;
import com.sylenex.util.AppUtils;
import com.sylenex.widget.pullrefresh.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * @类描述：私信和客服的聊天页面
 */
public class PrivateChatActivity extends BaseActivity2 implements TextWatcher, View.OnClickListener,
	CompoundButton.OnCheckedChangeListener, EMEventListener,EmojiconClickListener
{

	String TAG = "PrivateChatActivity";
	/** 发送消息 */
	ImageView sendButton;
	public PullToRefreshListView listView; // 列表
	private CheckBox emojiCheckBox; // 气泡
	private EmojiconEditText inputEditText; // 聊天内容
	/**
	 * Written by checkMsgLimit, setupTitle and the 5001 reply; in checkMsgLimit a true value also
	 * disables the send and more buttons.
	 */
	boolean chatLimited = false; // 添加私信和客服，不受限制
	private LinearLayout emojiPanel; // 气泡层
	private LinearLayout morePanel; // 更多层
	private ImageButton moreButton; // 更多
	private RelativeLayout errorLayout;
	private LinearLayout bottomLayout;
	private ImageView emojiButton;
	private ChatUser chatUser; // 聊天用户
	private ChatAdapter chatAdapter;
	private ImageView refreshButton;
	/**
	 * Paths picked in the album, consumed in order by sendImage through selectedIndex and cleared
	 * by resetInput when a batch ends.
	 */
	ArrayList<String> selectedImagePaths;
	private BitmapFactory.Options decodeOptions;
	private String otherUserId;
	EMConversation conversation;
	/**
	 * Set from each successful 5001 reply: true when the user group is above the chat level.
	 */
	private boolean levelLimited = false; // 身份受限制
	/**
	 * Becomes true in requestResLimit, so later 5001 replies no longer build the conversation and
	 * adapter a second time.
	 */
	private boolean targetRequested = false; // 已经检测好友关系

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Keeps the keyboard hidden on entry and resizes the window so the input bar stays above
		// the keyboard once it opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.activity_privatechat);
		String personName = getIntent().getStringExtra("personName");
		String personAvtar = getIntent().getStringExtra("personAvar");
		// 好友ID
		this.otherUserId = getIntent().getStringExtra("personId");
		chatUser = new ChatUser();
		chatUser.setOtherId(otherUserId);
		chatUser.setOtherName(personName);
		chatUser.setOtherPic(personAvtar);
		// 从登录获取自己的信息
		chatUser.setMyPic(AppUtils.GetUserImage(this));
		chatUser.setMyName(AppUtils.GetUserNickName(this));
		bindViews();
		decodeOptions = new BitmapFactory.Options();
		ImageLoader.getInstance().clearMemoryCache();
		// Without a name, the title starts blank and setupTitle runs later from the 2010 reply,
		// with requestTargetState false.
		if (StringUtils.isEmpty(chatUser.getOtherName()))
		{
			initTitleView(this, R.mipmap.title_back, "", 0);
			loadOtherData();
		}
		else
		{
			setupTitle(true);
		}
		getLeftImg(this).setOnClickListener(this);
		getRightIv(this).setOnClickListener(this);
		setCanbeFilpClose(true);
	}

	/**
	 * 获取用户数据
	 */
	private void loadOtherData()
	{
		Logger.e(TAG, "doGetOtherData");
		Map<String, String> params = new HashMap<String, String>();
		// 用户ID
		params.put("uid", otherUserId);
		getDataFromServer(2010, params, true);
	}

	private void bindViews()
	{
		// 网络错误
		errorLayout = (RelativeLayout) findViewById(R.id.msgerror);
		refreshButton = (ImageView) findViewById(R.id.refresh);
		listView = (PullToRefreshListView) findViewById(R.id.reply_listview);
		bottomLayout = (LinearLayout) findViewById(R.id.language_msg_bottom_layout);
		emojiButton = (ImageView) findViewById(R.id.language_keyboard_btn);
		emojiCheckBox = (CheckBox) findViewById(R.id.emoji_checkbox);
		inputEditText = (EmojiconEditText) findViewById(R.id.language_msg_toedit);
		sendButton = (ImageView) findViewById(R.id.language_send_btn);
		emojiPanel = (LinearLayout) findViewById(R.id.emojicons);// 气泡
		moreButton = (ImageButton) findViewById(R.id.chat_add);
		morePanel = (LinearLayout) findViewById(R.id.morePanel);
		listView.dismissFoot();

		refreshButton.setOnClickListener(this);
		emojiButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		sendButton.setClickable(true);
		moreButton.setOnClickListener(this);
		inputEditText.addTextChangedListener(this);
		emojiCheckBox.setOnCheckedChangeListener(this);
	}

	private void setupTitle(boolean requestTargetState)
	{
		// One fixed id skips the limit check entirely: no settings icon, never limited, and the
		// conversation opens at once.
		if ("KEFU144740031544099".equals(otherUserId))
		{
			chatLimited = false;
			initTitleView(this, R.mipmap.title_back, chatUser.getOtherName(), 0);
			loadConversation();
			setupAdapter();
		}
		else
		{
			initTitleView(this, R.mipmap.title_back, chatUser.getOtherName(), R.mipmap.icon_chat_setting);
			// All other partners get the settings icon and go through the limit check, which is
			// what opens the conversation.
			checkMsgLimit(requestTargetState);
		}
	}

	/**
	 * 初始化adapter
	 */
	private void setupAdapter()
	{
		// Every caller runs loadConversation just before this, so the conversation is fetched and
		// marked read first.
		chatAdapter = new ChatAdapter(PrivateChatActivity.this, chatUser, app.getScreenWidth(this));
		listView.setAdapter(chatAdapter);
		chatAdapter.refreshSelectLast();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// Only the icon changes with the text; whether the button is enabled is managed separately
		// by the send and limit logic.
		if (!StringUtils.isEmpty(s.toString()))
		{
			sendButton.setImageResource(R.drawable.selector_send_btn);
		}
		else
		{
			sendButton.setImageResource(R.mipmap.send_button_normal);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{}

	@Override
	public void afterTextChanged(Editable s)
	{}

	/**
	 * 发送文本
	 */
	private void sendText()
	{
		// A global lock blocks sending and shows a message stored in preferences instead.
		if (AppManager.getInstance().locked)
		{
			showToast(spUtil.getStrPreferenceByParamName("cmdLockedMsg"));
			return;
		}
		if (!DeviceUtils.isNetworkAvailable(this))
		{
			showToast("当前网络不可用");
			return;
		}
		// 获取用户输入内容
		String content = inputEditText.getText().toString();
		if (StringUtils.isEmpty(content))
		{
			showToast("请填写私信内容");
			return;
		}

		// Disabled before sending so further taps cannot start another send while this one is
		// pending; onError or resetInput re-enables it.
		sendButton.setEnabled(false);
		EMMessage message = EMMessage.createTxtSendMessage(content, otherUserId);
		if (message == null)
		{
			showToast("发送失败，请重试!");
			return;
		}
		// 发送推送扩展
		PushExtension push = new PushExtension();
		// For example, nickname Amy and text hi give the push title "Amy:hi", stored as JSON in
		// the em_apns_ext attribute.
		push.setEm_push_title(AppUtils.getNickName(this) + ":" + content);
		message.setAttribute("em_apns_ext", JSON.toJSONString(push));
		// 发消息
		sendMessage2(message);
		// Text is reported right after the send is started, not after it succeeds; the content is
		// read back from the message body.
		reportMessage("RC:TxtMsg", buildTextExtJson(message));
	}

	private void sendMessage2(final EMMessage message)
	{
		// Every message sent from this screen, text or image, is tagged with msg_tab PmMsg.
		message.setAttribute("msg_tab", "PmMsg");
		EMChatManager.getInstance().sendMessage(message, new EMCallBack()
		{

			@Override
			public void onSuccess()
			{
				// View changes are posted with runOnUiThread because they must happen on the UI
				// thread.
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						// Images are reported only on success, since the reported value is the
						// remote URL of the uploaded image.
						if (message.getType() == EMMessage.Type.IMAGE)
						{
							// 上报图片消息并继续发送下一张
							reportMessage("RC:ImgMsg", buildImageExtJson(message));
							selectedIndex++;
							// With three paths, successes move selectedIndex to 1, 2, then 3; the
							// first two send the next image and return, and at 3 the batch ends in
							// resetInput.
							if (null != selectedImagePaths && selectedIndex < selectedImagePaths.size())
							{
								sendImage(selectedImagePaths.get(selectedIndex));
								return;
							}
						}
						// Ends a text send or a finished image batch: clears the paths, re-enables
						// send and empties the input, leaving the more panel as it is.
						resetInput(false);
					}
				});
				refreshAdapterOnAck();
			}

			@Override
			public void onProgress(int progress, String status)
			{}

			@Override
			public void onError(int code, String error)
			{
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						// Only the button is re-enabled here; selectedIndex is not advanced and no
						// further image is sent, so an image batch stops at the failed image.
						sendButton.setEnabled(true);
					}
				});
				refreshAdapterOnAck();
			}
		});
	}

	/**
	 * 上报私信信息记录
	 */
	private void reportMessage(String objectName, String extraInfo)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("fromUserId", AppUtils.getUid(this));
		params.put("toUserId", otherUserId);
		params.put("objectName", objectName);
		params.put("content", extraInfo);
		// Report request 6001; its reply is only logged.
		getDataFromServer(6001, params, false);
	}

	private String buildTextExtJson(EMMessage message)
	{
		TextMessageBody textBody = (TextMessageBody) message.getBody();
		TextExtension textExt = new TextExtension();
		textExt.setContent(textBody.getMessage());
		return JSON.toJSONString(textExt);
	}

	/**
	 * 上报
	 */
	private String buildImageExtJson(EMMessage message)
	{
		ImageMessageBody imgMessageBody = (ImageMessageBody) message.getBody();
		ImageExtension imageExt = new ImageExtension();
		imageExt.setImageUri(imgMessageBody.getRemoteUrl());
		return JSON.toJSONString(imageExt);
	}

	/**
	 * 请求用户间的受限情况
	 */
	final void requestResLimit()
	{
		// 已经检测好友关系
		targetRequested = true;
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", AppUtils.getUid(this));
		params.put("target_uid", this.otherUserId);
		params.put("versions", DeviceUtils.getVersionName(this));
		params.put("clienttype", "android");
		// Same request id as the untargeted check in checkMsgLimit; this one adds target_uid.
		this.getDataFromServer(5001, params, false);

	}

	/**
	 * 私信受限检测：已有受限信息时按规则判断能否给对方发私信（等级不够且今天没聊过，或今天聊天的新对象已达上限且对方
	 * 不是给我发过私信的人，都不能发），然后打开会话；requestTargetState 时再请求一次与对方的受限情况。还没有受限信息时
	 * 先请求，回复到达后打开会话
	 */
	void checkMsgLimit(boolean requestTargetState)
	{
		ChatLimitResponse limit = app.getResLimitChat();
		if (limit == null)
		{
			// With nothing cached, the limits are requested first, and the reply handler opens the
			// conversation as long as targetRequested is still false.
			showLoadDialog(false);
			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", AppUtils.getUid(this));
			params.put("versions", DeviceUtils.getVersionName(this));
			params.put("clienttype", "android");
			getDataFromServer(5001, params, false);
			return;
		}
		boolean chattedToday = limit.getChart_uids() != null && limit.getChart_uids().indexOf(otherUserId) >= 0;
		boolean mayAnswer = limit.getObject_uids() != null && limit.getObject_uids().indexOf(otherUserId) >= 0;
		// For example, groupid 1 with level_chart 2 blocks a partner who is not in chart_uids;
		// someone already chatted with today stays allowed.
		if (limit.getGroupid() <= limit.getLevel_chart() && !chattedToday)
		{
			chatLimited = true;
			showToast("您暂时不能聊天，升级到V2以后就可以聊天了，加油升级吧!");
		}
		else if (!chattedToday && !mayAnswer && limit.getChart_uids() != null
				&& limit.getChart_uids().size() >= limit.getChart_limit())
		{
			chatLimited = true;
			showToast("不好意思，为了减少聊天骚扰，您今天聊天的对象人数已经达到上限值了");
		}
		else
		{
			chatLimited = false;
		}
		// 受限时不能发文字和图片
		sendButton.setEnabled(!chatLimited);
		moreButton.setEnabled(!chatLimited);
		loadConversation();
		setupAdapter();
		if (requestTargetState)
		{
			requestResLimit();
		}
	}

	/**
	 * 刷新
	 */
	private void refreshAdapter()
	{
		// Does nothing before an adapter exists; unlike refreshAdapterOnAck, it also moves the
		// list to the last row.
		if (null != chatAdapter)
		{
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					chatAdapter.refreshSelectLast();
				}
			});
		}
	}

	/**
	 * 刷新
	 */
	private void refreshAdapterOnAck()
	{
		if (null != chatAdapter)
		{
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					chatAdapter.refresh();
				}
			});
		}
	}

	/**
	 * 返回路径
	 * 
	 * @param remoteUrl
	 */
	public String getImagePath(String remoteUrl)
	{
		// The text after the last slash becomes the file name, so "a/b/c.jpg" gives c.jpg in the
		// SDK image folder; with no slash, lastIndexOf gives -1 and the whole string is used.
		String imageName = remoteUrl.substring(remoteUrl.lastIndexOf("/") + 1, remoteUrl.length());
		String path = PathUtil.getInstance().getImagePath() + "/" + imageName;
		Logger.e("msg", "image path:" + path);
		return path;

	}

	/**
	 * 获取缩略图路径
	 * 
	 * @param thumbRemoteUrl
	 */
	public String getThumbnailImagePath(String thumbRemoteUrl)
	{
		String thumbImageName = thumbRemoteUrl.substring(thumbRemoteUrl.lastIndexOf("/") + 1, thumbRemoteUrl.length());
		// Same folder as getImagePath with a "th" prefix, so "a/b/c.jpg" gives thc.jpg.
		String path = PathUtil.getInstance().getImagePath() + "/" + "th" + thumbImageName;
		Logger.e("msg", "thum image path:" + path);
		return path;

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// 标题
			case R.id.right_iv:
			{
				Intent intent = new Intent(this, ChatSettingActivity.class);
				intent.putExtra("tuid", otherUserId);
				startActivity(intent);
				break;
			}
			// 返回
			case R.id.common_iv_left:
				finish();
				break;
			// 发送消息
			case R.id.language_send_btn:
			{
				sendText();
				break;
			}
			// 更多面板
			case R.id.language_keyboard_btn:
			{
				// Toggles the more panel; the emoji panel is hidden either way, and flip-to-close
				// is off while the panel shows.
				hideInput(inputEditText);
				if (morePanel.getVisibility() == View.GONE)
				{
					morePanel.setVisibility(View.VISIBLE);
					emojiPanel.setVisibility(View.GONE);
					this.setCanbeFilpClose(false);
				}
				else
				{
					morePanel.setVisibility(View.GONE);
					emojiPanel.setVisibility(View.GONE);
					this.setCanbeFilpClose(true);
				}
				break;
			}
			// 图片
			case R.id.chat_add:
				if (AppManager.getInstance().locked)
				{
					showToast(spUtil.getStrPreferenceByParamName("cmdLockedMsg"));
					return;
				}
				// 跳到相册界面
				Intent intent = new Intent(this, PhoneAlbumActivity.class);
				// Opens the album in style 2 with nothing preselected and at most 9 picks;
				// onActivityResult picks the result up by result code 2.
				intent.putExtra("openStyle", 2);
				intent.putStringArrayListExtra("hasSelects", null);
				intent.putExtra("hasSelect", 0);
				intent.putExtra("maxSelect", 9);
				startActivityForResult(intent, 1);
				break;
			// 错误信息
			case R.id.refresh:
				refreshButton.setImageResource(R.mipmap.icon_refresh);
				// 清除之前的动画（如果存在）
				refreshButton.clearAnimation();
				// 重新显示开始动画
				refreshButton.startAnimation(operatingAnim);
				if (StringUtils.isEmpty(chatUser.getOtherName()))
				{
					loadOtherData();
				}
				else
				{
					setupTitle(true);
				}
				break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (data != null)
		{
			// Branches on resultCode, not requestCode; only result 2 with data starts an image
			// batch.
			switch (resultCode)
			{
				case 2:
				{
					// 已经选择的相册中的照片，用于重拍
					selectedImagePaths = data.getStringArrayListExtra("hasSelects");
					// 选择照片标志
					selectedIndex = 0;
					// 发送
					sendButton.setEnabled(false);
					resetInputState(true);
					// 发送内容
					sendImage(selectedImagePaths.get(selectedIndex));
					break;
				}
				default:
					break;
			}
		}
	}

	/**
	 * 重置输入框信息
	 * 
	 * @param showKeyboard
	 */
	private void resetInputState(boolean showKeyboard)
	{
		// Clears the text and the emoji panel every time; when the flag is true it also hides the
		// more panel and the keyboard.
		inputEditText.setText(null);// 清空输入框内容
		emojiCheckBox.setChecked(false); // 气泡
		emojiPanel.setVisibility(View.GONE);
		if (showKeyboard)
		{
			morePanel.setVisibility(View.GONE);
			hideInput(inputEditText);
		}
		this.setCanbeFilpClose(true);
	}

	/**
	 * 重置发送状态
	 */
	private void resetInput(boolean b)
	{
		if (null != selectedImagePaths)
		{
			// Clearing the list together with resetting selectedIndex ends any image batch, so the
			// next success cannot pick up an old path.
			this.selectedImagePaths.clear();
		}
		selectedIndex = 0;
		sendButton.setEnabled(true);
		resetInputState(b);
	}

	/**
	 * 多张图片的处理
	 */
	int selectedIndex = 0;

	/**
	 * 发送图片
	 */
	private void sendImage(String imgPath)
	{
		Logger.e(TAG, "initImgMsg imgPath = " + imgPath);
		// The path is turned into a file URI and back to a path, and only an existing regular file
		// is sent; otherwise the batch ends with send re-enabled.
		Uri mImageUri = Uri.parse("file://" + imgPath);
		File file = new File(mImageUri.getPath());
		if (file.isFile() && file.exists())
		{
			// 创建发送图片信息
			EMMessage message = EMMessage.createImageSendMessage(imgPath, false, otherUserId);
			if (message == null)
			{
				showToast("发送失败，请重试!");
				sendButton.setEnabled(true);
			}
			else
			{
				// 发送推送扩展
				PushExtension push = new PushExtension();
				// Image messages carry the nickname followed by ":[图片]" as their push title.
				push.setEm_push_title(AppUtils.getNickName(this) + ":[图片]");
				message.setAttribute("em_apns_ext", JSON.toJSONString(push));
				sendMessage2(message);
			}
		}
		else
		{
			showToast("图片无法识别！");
			sendButton.setEnabled(true);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Checking shows the emoji panel and hides the keyboard; unchecking hides both panels and
		// brings the keyboard back.
		if (isChecked)
		{
			// 隐藏键盘显示表情面板
			emojiPanel.setVisibility(View.VISIBLE);
			morePanel.setVisibility(View.GONE);
			hideInput(inputEditText);
			this.setCanbeFilpClose(false);
		}
		else
		{
			// 隐藏表情面板,显示键盘
			emojiPanel.setVisibility(View.GONE);
			morePanel.setVisibility(View.GONE);
			showInput(inputEditText);
			this.setCanbeFilpClose(true);
		}
	}

	/**
	 * 解析返回结果
	 */
	@Override
	public void onDataAcquiredSuccess(int requestId, int code, String message, String data)
	{
		switch (requestId)
		{
			// 私信受限检测
			case 5001:
			{
				dismissLoadDialog();
				// Success needs code 100 and data that is neither empty nor "[]"; the parsed
				// limits are cached in app, so later checkMsgLimit calls skip the request.
				if (code == 100 && !StringUtils.isEmpty(data) && !"[]".equals(data))
				{
					ChatLimitResponse response = JSON.parseObject(data, ChatLimitResponse.class);
					app.setResLimitChat(response);
					// 用户组不高于私信等级时不受限制
					if (response.getGroupid() <= response.getLevel_chart())
					{
						this.levelLimited = false;
					}
					else
					{
						this.levelLimited = true;
					}
					// 未主动检测时初始化会话
					if (!this.targetRequested)
					{
						if (app.getResLimitChat() != null
								&& (app.getResLimitChat().getChart_uids() == null || app.getResLimitChat().getChart_uids()
										.indexOf("personId") < 0))
						{
							this.chatLimited = true;
						}
						// checkMsgLimit returned early without a conversation, so it is opened
						// here once the limits are known.
						loadConversation();
						setupAdapter();
					}
				}
				else
				{
					// 未主动检测时初始化会话
					if (!this.targetRequested)
					{
						// Even with no usable limit data, the conversation still opens, so the
						// screen is not left without a list.
						loadConversation();
						setupAdapter();
					}
				}
				break;
			}
			// 用户基本信息
			case 2010:
			{
				if (code == 100 && !StringUtils.isEmpty(data) && !"[]".equals(data))
				{
					// Success restores the list and hides the error view, then setupTitle(false)
					// goes on to the limit check without the targeted request.
					listView.setVisibility(View.VISIBLE);
					errorLayout.setVisibility(View.GONE);
					UserInfo2 user = JSON.parseObject(data, UserInfo2.class);
					chatUser.setOtherName(user.getNickname());
					chatUser.setOtherPic(user.getAvatar());
					setupTitle(false);
				}
				else
				{
					dismissLoadDialog();
					// Without a network, the error view with its refresh button replaces the list;
					// tapping refresh runs loadOtherData again.
					if (!DeviceUtils.isNetworkAvailable(this))
					{
						listView.setVisibility(View.GONE);
						errorLayout.setVisibility(View.VISIBLE);
						refreshButton.clearAnimation();
						refreshButton.setImageResource(R.drawable.selector_nodata_refresh_btn);
					}
					else
					{
						showToast(message);
					}
				}
				break;
			}
			// 私信上报
			case 6001:
			{
				if (code == 100 && !StringUtils.isEmpty(data) && !"[]".equals(data))
				{
					Logger.e(TAG, "data = " + data);
				}
				break;
			}
			default:
				break;
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		app.currentChat = null;
	}

	/**
	 * 加载会话
	 */
	private void loadConversation()
	{
		// Marks the conversation read right away, so its unread count is zero while the screen is
		// open.
		conversation = EMChatManager.getInstance().getConversationByType(otherUserId, EMConversationType.Chat);
		// 把此会话的未读数置为0
		conversation.markAllMessagesAsRead();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (null != chatAdapter)
		{
			chatAdapter.refresh();
		}
		// Paired with popActivity and unregisterEventListener in onStop, so events reach this
		// screen only while it is between onResume and onStop.
		AppManager.getInstance().pushActivity(this);
		EMChatManager.getInstance().registerEventListener(
				this,
				new EMNotifierEvent.Event[]
				{ EMNotifierEvent.Event.EventNewMessage, EMNotifierEvent.Event.EventOfflineMessage,
						EMNotifierEvent.Event.EventConversationListChanged });
	}

	@Override
	protected void onStop()
	{
		// 停止监听
		EMChatManager.getInstance().unregisterEventListener(this);
		AppManager.getInstance().popActivity(this);
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{// 键盘按下的键码是返回键
			finish();
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			// A touch down outside the input area, as judged by shouldHideInput, closes the
			// keyboard and both panels and unchecks the emoji box.
			if (shouldHideInput(bottomLayout, event))
			{
				this.hideSoftInput(bottomLayout.getWindowToken());
				morePanel.setVisibility(View.GONE);
				emojiPanel.setVisibility(View.GONE);
				this.emojiCheckBox.setChecked(false);
				this.setCanbeFilpClose(true);
			}
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * 监听消息
	 */
	@Override
	public void onEvent(EMNotifierEvent event)
	{
		switch (event.getEvent())
		{
			case EventNewMessage: // 接收新消息
			{
				EMMessage message = (EMMessage) event.getData();
				String from = message.getFrom();
				// Only messages from the open partner refresh this list and play a tone here; all
				// others go to the notifier as new-message alerts.
				if (!StringUtils.isEmpty(from) && from.equals(otherUserId))
				{
					refreshAdapter();
					// 播放提示音
					AppManager.getInstance().getNotifier().viberateAndPlayTone(message);
				}
				else
				{
					AppManager.getInstance().getNotifier().onNewMsg(message);
				}
				break;
			}
			case EventDeliveryAck: // 接收送达回执
			case EventReadAck: // 接收已读回执
			case EventOfflineMessage:
			{
				refreshAdapterOnAck();
				break;
			}
		}
	}

	@Override
	public void onEmojiconBackspaceClicked()
	{
		// A delete key-down is sent to the edit text, so backspace on the emoji panel deletes as
		// the keyboard's delete key would.
		KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
				KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
		inputEditText.dispatchKeyEvent(event);
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon)
	{
		if (emojicon == null)
		{
			return;
		}
		// The emoji is appended at the end of the text, not inserted at the cursor.
		inputEditText.append(emojicon.getEmoji());
	}
}
