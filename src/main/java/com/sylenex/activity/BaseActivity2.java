/*
 * Every newer screen extends this base, and its onCreate must run first: it sets app and spUtil,
 * which most helpers here read. Every request goes through sendRequest on one static client.
 * sendRequest fills in default fields, may show the loading dialog, and splits the reply into
 * code, message and data. A small callback then chooses the onDataAcquiredSuccess overload that
 * the calling form implies. The praise and list-reply helpers use private callbacks, so their
 * replies never reach the screen, while postReply's reply does.
 */
package com.sylenex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.lib.util.DeviceUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sylenex.MyApplication;
import com.sylenex.R;
import com.sylenex.bean.entity.TopicDetail;
import com.sylenex.config.AppConfig;
import com.sylenex.dialog.ShareDialog;
import com.sylenex.util.AppUtils;
import com.sylenex.util.Constant;
import com.sylenex.util.SharePreferenceUtil;
import com.sylenex.util.ShareUtil;
import com.sylenex.widget.FlingDetector;

import org.apache.http.Header;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the newer screens (also under the names BaseActivity and BaseActivity3): title bar,
 * toast, loading dialog, keyboard, server requests and their callbacks, swipe-to-close, and the
 * helpers the topic lists share.
 *
 * Title bar: the screen layout includes layout/title_bar.xml after setContentView, which holds
 * R.id.title_left_img (back image), R.id.title_text (title), R.id.title_right_img (right image)
 * and R.id.title_right_tv (right text). A screen whose onClick compares other ids for these views
 * writes them in its own layout under one of those ids instead; the helpers look up, in order:
 * back image: title_left_img, left_img, common_iv_left, title_left, top_left_button;
 * right image: title_right_img, right_iv, top_right_button, iv_right, right_btn;
 * right text: title_right_tv, common_tv_right; title: title_text.
 *
 * Requests: getDataFromServer(id, params, ..) posts params to Constant.HTTP_CLIENT + "/port.php/"
 * + the path of the id (REQUEST_PATHS). The server answers {"Code","Message","Data"}; the callback
 * gets code = Code, msg = Message and data = Data as JSON text ("[]" for an empty list). When the
 * request fails (network, HTTP error, unreadable reply) the callback still comes, with code -1.
 * 3 arguments -> onDataAcquiredSuccess(what, code, msg, data);
 * 4 arguments -> onDataAcquiredSuccess(what, code, msg, data, isRefresh) (the 4th argument);
 * 5 arguments -> onDataAcquiredSuccess(what, code, msg, data, showDialog, fragment, isRefresh), which
 * by default goes on to onDataAcquiredSuccess(what, code, msg, data, isRefresh, fragment).
 */
public class BaseActivity2 extends FragmentActivity {

	private static final String TAG = "BaseActivity2";

	/** Request id -> path after "/port.php/". */
	public static final Map<Integer, String> REQUEST_PATHS = new HashMap<Integer, String>();

	static {
		// Ids are the what values the screens pass; an id without an entry here fails in
		// sendRequest at once, without a network call.
		REQUEST_PATHS.put(1001, "Login/getTestGetCode");
		REQUEST_PATHS.put(1002, "Login/getRegister");
		REQUEST_PATHS.put(1003, "Login/getDsfLogin");
		REQUEST_PATHS.put(1004, "Login/getLogin");
		REQUEST_PATHS.put(2001, "MemberCenter/getSite");
		REQUEST_PATHS.put(2003, "MemberCenter/setJubaoInsert");
		REQUEST_PATHS.put(2004, "MemberCenter/setFeedbackInsert");
		REQUEST_PATHS.put(2005, "MemberCenter/getAppStartImg");
		REQUEST_PATHS.put(2006, "MemberCenter/getQiniuUpToken");
		REQUEST_PATHS.put(2008, "MemberCenter/getMyIndexInfo");
		REQUEST_PATHS.put(2009, "MemberCenter/getUserThirdPartyList");
		REQUEST_PATHS.put(2010, "MemberCenter/getUserBaseInfo");
		REQUEST_PATHS.put(2011, "MemberCenter/setUserInfoUpdate");
		REQUEST_PATHS.put(2013, "MemberCenter/setUserListenInsert");
		REQUEST_PATHS.put(2014, "MemberCenter/setThreadPraiseInsert");
		REQUEST_PATHS.put(2015, "MemberCenter/setUserFavInsert");
		REQUEST_PATHS.put(2017, "MemberCenter/setGroupFollowUnfollowInsert");
		REQUEST_PATHS.put(2018, "MemberCenter/getUserThreadMyPostList");
		REQUEST_PATHS.put(2019, "MemberCenter/getMyFollowMyList");
		REQUEST_PATHS.put(2020, "MemberCenter/getUserLoginInfo");
		REQUEST_PATHS.put(2021, "MemberCenter/getUserState");
		REQUEST_PATHS.put(2022, "MemberCenter/getUserInfo");
		REQUEST_PATHS.put(2024, "MemberCenter/setUserThirdPartyBinding");
		REQUEST_PATHS.put(2025, "MemberCenter/setUserMobilePhoneUpdate");
		REQUEST_PATHS.put(2026, "MemberCenter/getVersionCheck");
		REQUEST_PATHS.put(2027, "MemberCenter/setUserBlacklistAdd");
		REQUEST_PATHS.put(2028, "MemberCenter/setUserBlacklistRemove");
		REQUEST_PATHS.put(2029, "MemberCenter/getUserIsMyBlacklist");
		REQUEST_PATHS.put(2030, "MemberCenter/getDayTopList");
		REQUEST_PATHS.put(2036, "MemberCenter/getTodayRecommendList");
		REQUEST_PATHS.put(3002, "Group/getGroupList");
		REQUEST_PATHS.put(3003, "Group/getGroupThreadList");
		REQUEST_PATHS.put(3004, "Group/getThreadContentPostList");
		REQUEST_PATHS.put(3005, "Group/setPostInsert");
		REQUEST_PATHS.put(3006, "Group/getPostContentPostPostList");
		REQUEST_PATHS.put(3007, "Group/setThreadInsert");
		REQUEST_PATHS.put(3008, "Group/setUserDeleteThread");
		REQUEST_PATHS.put(3009, "Group/getThreadPraiseList");
		REQUEST_PATHS.put(4001, "Group/getAppIndex");
		REQUEST_PATHS.put(4002, "Topic/getTopicList");
		REQUEST_PATHS.put(4003, "Topic/getTopicThreadList");
		REQUEST_PATHS.put(4004, "Topic/setTopicFollow");
		REQUEST_PATHS.put(4005, "Topic/getPublishTopicList");
		REQUEST_PATHS.put(4006, "Topic/getGroupTopicList");
		REQUEST_PATHS.put(5001, "MemberCenter/getChatLimit");
		REQUEST_PATHS.put(6001, "MemberCenter/setChatMsgReport");
		REQUEST_PATHS.put(8002, "Topic/getActivityThreadList");
	}

	/** Code passed to the callbacks when no reply could be read. */
	private static final int CODE_REQUEST_FAILED = -1;

	/** Default number of verification codes a day, until the server gave one (WelcomeActivity). */
	private static final int DEFAULT_DAY_CODE = 10;

	/**
	 * One client for the whole process, shared by every screen and never recreated.
	 */
	private static final AsyncHttpClient httpClient = new AsyncHttpClient();

	protected MyApplication app;
	protected SharePreferenceUtil spUtil;
	/** Rotation of the refresh icons. */
	protected Animation operatingAnim;
	/** The loading dialog. */
	protected ProgressDialog mProgressDialog;
	/** The unfollow confirmation of showFollowDialog / showFollowDoubleDialog. */
	protected Dialog followDialog;

	/**
	 * Off by default; a screen turns it on with setCanbeFilpClose.
	 */
	private boolean canbeFilpClose;
	private final FlingDetector flingDetector = new FlingDetector();

	/** Reply of one request, already split into code, message and data. */
	private interface RequestCallback {
		void onResult(int code, String msg, String data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// app must be set before addActivity below, which reads it.
		app = (MyApplication) getApplication();
		// The preference store that the verification-code helpers read and write.
		spUtil = new SharePreferenceUtil(this, Constant.QQ_PREFER_NAME);
		initRefrshIconAnim(this);
		addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// The loading dialog is dismissed before the framework teardown, so it is not left
		// attached to a window that is going away.
		app.getActivitys().remove(this);
		dismissLoadDialog();
		super.onDestroy();
	}

	// ---------------------------------------------------------------- requests

	public void getDataFromServer(final int what, Map<String, String> params, boolean showDialog) {
		// Each form wraps the request in a callback that remembers what and any flags, so the same
		// reply lands in a different onDataAcquiredSuccess overload.
		sendRequest(what, params, showDialog, new RequestCallback() {
			@Override
			public void onResult(int code, String msg, String data) {
				onDataAcquiredSuccess(what, code, msg, data);
			}
		});
	}

	public void getDataFromServer(final int what, Map<String, String> params, boolean showDialog,
			final boolean isRefresh) {
		sendRequest(what, params, showDialog, new RequestCallback() {
			@Override
			public void onResult(int code, String msg, String data) {
				onDataAcquiredSuccess(what, code, msg, data, isRefresh);
			}
		});
	}

	public void getDataFromServer(final int what, Map<String, String> params, final boolean showDialog,
			final boolean isRefresh, final Fragment fr) {
		sendRequest(what, params, showDialog, new RequestCallback() {
			@Override
			public void onResult(int code, String msg, String data) {
				// showDialog is handed back to the screen too, after it has already been used to
				// show and hide the dialog.
				onDataAcquiredSuccess(what, code, msg, data, showDialog, fr, isRefresh);
			}
		});
	}

	/** Reply of a 3-argument request. */
	public void onDataAcquiredSuccess(int what, int code, String msg, String data) {
	}

	/** Reply of a 4-argument request; isRefresh is its 4th argument. */
	public void onDataAcquiredSuccess(int what, int code, String msg, String data, boolean isRefresh) {
	}

	/** Reply of a 5-argument request, by default passed on without showDialog. */
	public void onDataAcquiredSuccess(int what, int code, String msg, String data, boolean isRefresh, Fragment fr) {
	}

	/** Reply of a 5-argument request with both flags. */
	public void onDataAcquiredSuccess(int what, int code, String msg, String data, boolean showDialog,
			Fragment fr, boolean isRefresh) {
		// The argument order changes here: in the 6-argument form isRefresh comes before fr.
		onDataAcquiredSuccess(what, code, msg, data, isRefresh, fr);
	}

	/** Asks the server for upload tokens of the comma-separated keys; the reply comes as 2006. */
	public void doGetQiniuToken(String key) {
		Map<String, String> params = new HashMap<String, String>();
		// All keys go in one comma-separated string under filekey; with no dialog and the
		// 3-argument form, the reply reaches only the 4-argument onDataAcquiredSuccess.
		params.put("filekey", key);
		getDataFromServer(2006, params, false);
	}

	private void sendRequest(int what, Map<String, String> params, final boolean showDialog,
			final RequestCallback callback) {
		String path = REQUEST_PATHS.get(what);
		// An unknown id is answered synchronously, before any dialog is shown, with code -1 and
		// null data.
		if (path == null) {
			Log.e(TAG, "no path for request " + what);
			callback.onResult(CODE_REQUEST_FAILED, "未知的请求", null);
			return;
		}
		RequestParams requestParams = new RequestParams();
		// null params are allowed; entries with a null key or value are skipped, and every value
		// is sent as text.
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				Object value = entry.getValue();
				if (entry.getKey() != null && value != null) {
					requestParams.put(entry.getKey(), String.valueOf(value));
				}
			}
		}
		// Caller values win: the device type and app version are added only when the caller did
		// not set them.
		if (!requestParams.has("device_type")) {
			requestParams.put("device_type", "Android");
		}
		if (!requestParams.has("versions")) {
			requestParams.put("versions", DeviceUtils.getVersionName(this));
		}
		// The dialog belongs to this request alone and is closed in deliver before the callback
		// runs, so a callback that shows the loading dialog again keeps it.
		if (showDialog) {
			showLoadDialog(false);
		}
		String url = Constant.HTTP_CLIENT + "/port.php/" + path;
		Log.d(TAG, "request " + what + " " + url + " " + requestParams);
		httpClient.post(url, requestParams, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// code starts at -1, so a failure anywhere in the parsing still reports -1.
				int code = CODE_REQUEST_FAILED;
				String msg;
				String data = null;
				try {
					JSONObject json = new JSONObject(responseString);
					// Code may arrive as a number or a quoted string, and trim allows padding; a
					// missing Code gives "", which fails parseInt and ends in the catch with -1.
					code = Integer.parseInt(json.optString("Code").trim());
					msg = json.optString("Message");
					Object value = json.opt("Data");
					// A missing Data or JSON null gives null data; an array or object arrives as
					// its JSON text (an empty list as "[]"), and a plain value as its string.
					if (value != null && value != JSONObject.NULL) {
						data = value.toString();
					}
				} catch (Exception e) {
					Log.e(TAG, "unreadable reply: " + responseString, e);
					code = CODE_REQUEST_FAILED;
					msg = "获取数据失败,请检查当前网络";
					data = null;
				}
				// Even a successful HTTP reply that cannot be read reaches the callback, with code
				// -1 and the network message.
				deliver(code, msg, data);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Log.e(TAG, "request failed: " + statusCode, throwable);
				// HTTP errors and transport failures take the same path as an unreadable reply.
				deliver(CODE_REQUEST_FAILED, "获取数据失败,请检查当前网络", null);
			}

			private void deliver(int code, String msg, String data) {
				// Runs for both success and failure, so the dialog is always closed when this
				// request opened it.
				if (showDialog) {
					dismissLoadDialog();
				}
				callback.onResult(code, msg, data);
			}
		});
	}

	// ---------------------------------------------------------------- toast and dialogs

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows the loading dialog. Back cancels it; cancelOnTouchOutside says whether a touch outside
	 * cancels it too.
	 */
	public void showLoadDialog(boolean cancelOnTouchOutside) {
		showLoadMsgDialog(cancelOnTouchOutside, "加载中…");
	}

	/** Shows the loading dialog with msg, or changes the text of the one showing. */
	public void showLoadMsgDialog(boolean cancelOnTouchOutside, String msg) {
		// A finishing screen cannot show a new window, so the call is ignored then.
		if (isFinishing()) {
			return;
		}
		// One dialog per screen, created on first use and reused, so repeated calls only change
		// its text and never stack dialogs.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setCancelable(true);
		}
		mProgressDialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
		mProgressDialog.setMessage(msg);
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	public void dismissLoadDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/** Asks to confirm unfollowing a circle; the buttons tv_cancel / tv_ok call back activity.onClick. */
	public void showFollowDialog(Activity activity) {
		followDialog = new Dialog(this, R.style.SelectDialog);
		followDialog.setContentView(R.layout.dialog_follow);
		// When activity does not implement OnClickListener, the buttons get no listener and taps
		// do nothing; each call builds a new dialog and replaces followDialog.
		View.OnClickListener listener = activity instanceof View.OnClickListener ? (View.OnClickListener) activity
				: null;
		followDialog.findViewById(R.id.tv_cancel).setOnClickListener(listener);
		followDialog.findViewById(R.id.tv_ok).setOnClickListener(listener);
		followDialog.show();
	}

	/** Same confirmation, with the buttons followDialogCancelTwo / followDialogOkTwo. */
	public void showFollowDoubleDialog(View.OnClickListener listener) {
		followDialog = new Dialog(this, R.style.SelectDialog);
		followDialog.setContentView(R.layout.dialog_follow_double);
		followDialog.findViewById(R.id.followDialogCancelTwo).setOnClickListener(listener);
		followDialog.findViewById(R.id.followDialogOkTwo).setOnClickListener(listener);
		followDialog.show();
	}

	/**
	 * Tells the rest of the app (CircleReceiver) that a circle was followed or unfollowed.
	 * wasFollowed is the state before the change: true removes the circle from the local list.
	 */
	public void setAppCircelInfo(boolean wasFollowed, String gid, String name, String desc) {
		Intent intent = new Intent(MyApplication.CircleNumChange);
		// Limits the broadcast to receivers in this app.
		intent.setPackage(getPackageName());
		// 2 when the circle was followed before (an unfollow), 1 when it was not (a follow).
		intent.putExtra("circle_action", wasFollowed ? 2 : 1);
		intent.putExtra("circle_id", gid);
		intent.putExtra("circle_title", name);
		sendBroadcast(intent);
	}

	// ---------------------------------------------------------------- title bar

	public void initTitleView(Activity activity, int leftIconRes, String title) {
		initTitleView(activity, leftIconRes, title, 0);
	}

	/**
	 * Title bar with a back image, a title and, unless rightIconRes is 0, a right image. Unless the
	 * screen set its own listener, the back image closes the screen.
	 */
	public void initTitleView(Activity activity, int leftIconRes, String title, int rightIconRes) {
		ImageView left = getLeftImg(activity);
		if (left != null) {
			left.setImageResource(leftIconRes);
			// Called again to restyle the bar: a listener the screen set on the back image stays.
			if (!left.hasOnClickListeners()) {
				initTitleBack(activity);
			}
		}
		TextView titleText = (TextView) activity.findViewById(R.id.title_text);
		if (titleText != null) {
			titleText.setText(title);
		}
		ImageView right = getRightIv(activity);
		if (right != null) {
			// A resource id of 0 hides the right image instead of setting one.
			if (rightIconRes != 0) {
				right.setImageResource(rightIconRes);
				right.setVisibility(View.VISIBLE);
			} else {
				right.setVisibility(View.GONE);
			}
		}
		TextView rightText = getRightTv(activity);
		if (rightText != null) {
			// The right text is always hidden here; initTitleViewWithRight shows it again after
			// this call.
			rightText.setVisibility(View.GONE);
		}
	}

	/** Title bar with a back image, a title and a right text in the color rightTextColorRes. */
	public void initTitleViewWithRight(Activity activity, int leftIconRes, String title, String rightText,
			int rightTextColorRes) {
		initTitleView(activity, leftIconRes, title, 0);
		TextView right = getRightTv(activity);
		if (right != null) {
			right.setText(rightText);
			// rightTextColorRes is a color resource id and is resolved here; it is not a color
			// value.
			right.setTextColor(getResources().getColor(rightTextColorRes));
			right.setVisibility(View.VISIBLE);
		}
	}

	public void setTitleByType(Activity activity, int leftIconRes, String title, String rightText,
			int rightTextColorRes) {
		initTitleViewWithRight(activity, leftIconRes, title, rightText, rightTextColorRes);
	}

	public void initTitleWithRightText(Activity activity, int leftIconRes, String title, String rightText,
			int rightTextColorRes) {
		initTitleViewWithRight(activity, leftIconRes, title, rightText, rightTextColorRes);
	}

	public ImageView getLeftImg(Activity activity) {
		return (ImageView) findTitleView(activity, R.id.title_left_img, R.id.left_img, R.id.common_iv_left,
				R.id.title_left, R.id.top_left_button);
	}

	public ImageView getRightIv(Activity activity) {
		return (ImageView) findTitleView(activity, R.id.title_right_img, R.id.right_iv, R.id.top_right_button,
				R.id.iv_right, R.id.right_btn);
	}

	public TextView getRightTv(Activity activity) {
		return (TextView) findTitleView(activity, R.id.title_right_tv, R.id.common_tv_right);
	}

	private View findTitleView(Activity activity, int... ids) {
		// Ids are tried in the order given and the first view present wins, so a layout holding
		// two of them uses the earlier one.
		for (int id : ids) {
			View view = activity.findViewById(id);
			if (view != null) {
				return view;
			}
		}
		return null;
	}

	/** The back image closes the screen (a screen may set its own listener afterwards). */
	public void initTitleBack(final Activity activity) {
		ImageView left = getLeftImg(activity);
		if (left != null) {
			// This replaces any listener already set on the back image.
			left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.finish();
				}
			});
		}
	}

	public void initTitleEvents(Activity activity) {
		initTitleBack(activity);
	}

	public void setupTitleBar(Activity activity) {
		initTitleBack(activity);
	}

	public void applyStatusBar(Activity activity) {
		initTitleBack(activity);
	}

	public void initBaseViews(Activity activity) {
		initTitleBack(activity);
	}

	public void setupActivity(Activity activity) {
		initTitleBack(activity);
	}

	/** Adds the activity to the application's list of open activities. */
	public void addActivity(Activity activity) {
		// The contains check keeps the list free of duplicates when a screen registers itself
		// again.
		if (!app.getActivitys().contains(activity)) {
			app.getActivitys().add(activity);
		}
	}

	public void registerActivity(Activity activity) {
		addActivity(activity);
	}

	/** (Re)loads the rotation of the refresh icons into operatingAnim. */
	public void initRefrshIconAnim(Activity activity) {
		operatingAnim = AnimationUtils.loadAnimation(activity, R.anim.refresh_rotate);
		// Overrides any interpolator from the XML, so the icon spins at a constant speed.
		operatingAnim.setInterpolator(new LinearInterpolator());
	}

	// ---------------------------------------------------------------- swipe to close

	/** Whether a fast fling to the right closes the screen. */
	public void setCanbeFilpClose(boolean canbeFilpClose) {
		this.canbeFilpClose = canbeFilpClose;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector is fed only while closing is enabled; the decision is made before dispatch
		// and acted on after it, so the views still receive the event that completed the fling.
		boolean close = canbeFilpClose && flingDetector.isCloseFling(ev);
		boolean handled = super.dispatchTouchEvent(ev);
		if (close) {
			finish();
		}
		return handled;
	}

	// ---------------------------------------------------------------- keyboard

	public void hideSoftInput(IBinder windowToken) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// A null token, as from a view not attached to a window, is ignored.
		if (imm != null && windowToken != null) {
			imm.hideSoftInputFromWindow(windowToken, 0);
		}
	}

	public void hideSoftInput(EditText editText) {
		hideSoftInput(editText.getWindowToken());
	}

	public void hideKeyboard(EditText editText) {
		hideSoftInput(editText);
	}

	public void hideInput(EditText editText) {
		hideSoftInput(editText);
	}

	public void showInput(EditText editText) {
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// SHOW_IMPLICIT only asks for the keyboard; the focus taken above makes editText its
			// target.
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/** Whether the touch of event lies outside view (so the keyboard and panels should close). */
	public boolean isShouldHideInput(View view, MotionEvent event) {
		if (view == null) {
			return false;
		}
		int[] location = { 0, 0 };
		view.getLocationInWindow(location);
		int left = location[0];
		int top = location[1];
		int right = left + view.getWidth();
		int bottom = top + view.getHeight();
		// The bounds are the view's window position plus its size, and the comparisons are strict;
		// for a view at (0,100) sized 200 x 50, a touch at (10,120) is inside, while one at y =
		// 150 on the edge counts as outside.
		return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
	}

	public boolean shouldHideInput(View view, MotionEvent event) {
		return isShouldHideInput(view, event);
	}

	public boolean isTouchOutside(View view, MotionEvent event) {
		return isShouldHideInput(view, event);
	}

	/** Keeps the focus (and so the emoji panel's input) on editText, with the keyboard hidden. */
	public void attachEmojiEditText(EditText editText) {
		editText.requestFocus();
		// Focus is taken first, so input from the emoji panel lands in editText, and only then is
		// the keyboard hidden.
		hideSoftInput(editText);
	}

	// ---------------------------------------------------------------- verification codes

	/** Whether a verification code may still be requested today. */
	public boolean checkCodeTimes() {
		// True while the stored count, or the default 10 when nothing is stored yet, is above 0.
		return getRemainingCodeTimes() > 0;
	}

	/** Counts one verification code sent. */
	public void setCodeTimeLast() {
		int remaining = getRemainingCodeTimes();
		// The count never drops below 0; with nothing stored, the default 10 becomes 9.
		spUtil.setIntPreference("dayCode", remaining > 0 ? remaining - 1 : 0);
		// The first code of a period starts it; the splash renews the allowance 20 hours later.
		long time = spUtil.getLongPreferenceByParamName("dayCodeTime");
		// 20 * 60 * 60 * 1000 is 72,000,000 ms; a stored time older than that, or none at all, is
		// replaced by now.
		if (time == 0 || System.currentTimeMillis() - time > 20 * 60 * 60 * 1000L) {
			spUtil.setLongPreference("dayCodeTime", System.currentTimeMillis());
		}
	}

	private int getRemainingCodeTimes() {
		int remaining = spUtil.getIntParameter("dayCode");
		// Nothing stored yet (no count from the server, no code sent): the default allowance.
		if (remaining == 0 && spUtil.getLongPreferenceByParamName("dayCodeTime") == 0) {
			// A stored 0 with a recorded time means the day's codes are used up and stays 0; only
			// a count of 0 with no time at all gets the default.
			remaining = DEFAULT_DAY_CODE;
		}
		return remaining;
	}

	/** The WeChat OAuth URL that turns the login code into an access token and openid. */
	public String getCodeRequest(String code) {
		// The login code goes into the query as given.
		return "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + AppConfig.weixinAppId + "&secret="
				+ AppConfig.WX_APP_SECRET + "&code=" + code + "&grant_type=authorization_code";
	}

	// ---------------------------------------------------------------- pictures

	/** Opens the picture browser on list at position; local paths get the file:// scheme. */
	public void startImageBrowse(Activity activity, boolean isNetImage, boolean isShowTitle, ArrayList<String> list,
			int position, View view) {
		ArrayList<String> urls = new ArrayList<String>();
		if (list != null) {
			for (String path : list) {
				if (!isNetImage && path != null && !path.contains("://")) {
					urls.add("file://" + path);
				} else {
					urls.add(path);
				}
			}
		}
		Intent intent = new Intent(activity, ImageListBrowseActivity.class);
		intent.putExtra("list", urls);
		intent.putExtra("position", position);
		intent.putExtra("isShowTitle", isShowTitle);
		activity.startActivity(intent);
	}

	/**
	 * Writes a smaller JPEG copy of the picture at path for upload and returns its path (the path
	 * itself when it cannot be decoded). level 1: at most 1280 px, quality 85; level 2 and up: at
	 * most 960 px, quality 70 (MyApplication.getUploadImgLevel). clearRubbishPic deletes the copies.
	 */
	public String compressImage(String path, int level) {
		int maxSide = level >= 2 ? 960 : 1280;
		int quality = level >= 2 ? 70 : 85;
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		// The bounds-only decode reads the size without allocating pixels; a missing or non-image
		// file leaves 0, and the original path is returned.
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			return path;
		}
		int sample = 1;
		// sample doubles until the long side fits in maxSide times sample, giving a power of two
		// the decoder uses as is; a 4000 x 3000 photo stops at 4 on level 1 (1000 x 750) and at 8
		// on level 2 (500 x 375).
		while (Math.max(bounds.outWidth, bounds.outHeight) > maxSide * sample) {
			sample *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return path;
		}
		File dir = new File(getCacheDir(), "upload_temp");
		dir.mkdirs();
		// The time plus a hash of the source path makes clashes between copies unlikely.
		File out = new File(dir, System.currentTimeMillis() + "_" + Math.abs(path.hashCode()) + ".jpg");
		OutputStream os = null;
		try {
			os = new FileOutputStream(out);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
			// The path is returned only after the finally block has recycled the bitmap and closed
			// the stream; an exception while writing falls back to the original path.
			return out.getPath();
		} catch (Exception e) {
			Log.e(TAG, "compressImage " + path, e);
			return path;
		} finally {
			bitmap.recycle();
			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {
					// nothing more to do
				}
			}
		}
	}

	/** The bytes of a local file, null when it cannot be read. */
	public byte[] readLocalImage(String path) {
		if (path == null) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			// Copies in 8 KB chunks until read returns -1; any failure, including a missing file,
			// gives null.
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toByteArray();
		} catch (Exception e) {
			Log.e(TAG, "readLocalImage " + path, e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					// nothing more to do
				}
			}
		}
	}

	// ---------------------------------------------------------------- threads and topic lists

	/** Opens the user's page. */
	public void topicHeadClicked(String uid) {
		Intent intent = new Intent(this, UserDetailActivity.class);
		intent.putExtra("uid", uid);
		startActivity(intent);
	}

	/**
	 * Praises (isPraise true) or un-praises the thread tid written by tuid (request 2014). The row
	 * was already updated by updatePraiseViewByPosition; a failure is shown as a toast.
	 */
	public void topicPraiseClicked(String tuid, String tid, boolean isPraise) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", AppUtils.getUid(this));
		params.put("tid", tid);
		params.put("tuid", tuid);
		// The server tells a praise from an un-praise by tab; both use request 2014.
		params.put("tab", isPraise ? "YesPraise" : "NoPraise");
		sendRequest(2014, params, false, new RequestCallback() {
			@Override
			public void onResult(int code, String msg, String data) {
				// Success is silent; any other code, including -1 for a failed request, shows the
				// server's message.
				if (code != 100) {
					showToast(msg);
				}
			}
		});
	}

	/**
	 * Flips the praise state and count of the thread at position and redraws its row.
	 * headerCount is the number of list rows above the adapter's first item.
	 */
	public void updatePraiseViewByPosition(View listView, BaseAdapter adapter, int position, boolean isActivity,
			int headerCount) {
		Object item = adapter.getItem(position);
		if (item instanceof TopicDetail) {
			TopicDetail topic = (TopicDetail) item;
			// Only the exact text "true" counts as praised; a praised "5" becomes "false" and 4,
			// an unpraised "5" becomes "true" and 6, an unreadable count counts as 0, and the
			// count never drops below 0.
			boolean praised = "true".equals(topic.getThreadUserPraise());
			int count = 0;
			try {
				count = Integer.parseInt(topic.getPraise());
			} catch (Exception e) {
				count = 0;
			}
			count = praised ? Math.max(0, count - 1) : count + 1;
			topic.setThreadUserPraise(praised ? "false" : "true");
			topic.setPraise(String.valueOf(count));
		}
		AbsListView list = findListView(listView);
		if (list != null) {
			// A list's children are only its visible rows, so the index is shifted by the headers
			// and the first visible position; position 3 with one header and position 2 on top is
			// child 2.
			View row = list.getChildAt(position + headerCount - list.getFirstVisiblePosition());
			if (row != null) {
				// The existing row goes in as the convert view so the adapter can rebind it in
				// place, leaving every other row alone.
				adapter.getView(position, row, list);
				return;
			}
		}
		// When the row is off screen or no list is found, the whole adapter is refreshed instead.
		adapter.notifyDataSetChanged();
	}

	private AbsListView findListView(View view) {
		// A depth-first search, so the first list found under listView is the one used.
		if (view instanceof AbsListView) {
			return (AbsListView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				AbsListView list = findListView(group.getChildAt(i));
				if (list != null) {
					return list;
				}
			}
		}
		return null;
	}

	/**
	 * Shares a thread or page through the share sheet. The picture is asked for at width x height
	 * (the image server's imageView2 suffix).
	 */
	public void topicShareClicked(String title, String content, String url, String imgUrl, int width, int height) {
		// The share text is held in ShareUtil's static fields, which are filled before the dialog
		// opens; a null content becomes "".
		ShareUtil.APP_TITLE = title;
		ShareUtil.APP_SUMMARY = content == null ? "" : content;
		ShareUtil.APP_SHARE_URI = url;
		// "a.jpg" at 200 x 200 becomes "a.jpg?imageView2/1/w/200/h/200"; a URL that already has a
		// query, or a size of 0, is used unchanged.
		if (!TextUtils.isEmpty(imgUrl) && !imgUrl.contains("?") && width > 0 && height > 0) {
			ShareUtil.APP_ImageShow = imgUrl + "?imageView2/1/w/" + width + "/h/" + height;
		} else {
			ShareUtil.APP_ImageShow = imgUrl == null ? "" : imgUrl;
		}
		ShareDialog dialog = new ShareDialog(this, R.style.dialogTheme);
		dialog.show();
		// After show, the dialog's window is pinned to the bottom at the full screen width.
		WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
		attributes.gravity = Gravity.BOTTOM;
		attributes.width = getResources().getDisplayMetrics().widthPixels;
		dialog.getWindow().setAttributes(attributes);
	}

	/** Opens the thread tid with all its replies. */
	public void topicShowMoreReplyClicked(String author, String tid) {
		Intent intent = new Intent(this, ThemeDetailActivity.class);
		intent.putExtra("tid", tid);
		startActivity(intent);
	}

	/** The topic label of a row was tapped; the lists do nothing with it. */
	public void topicTypeClicked(String typeName) {
	}

	/**
	 * Opens the thread at position of the list. id is the topic (or, fromActivities, the activity)
	 * the list shows.
	 */
	public void onTopicItemClick(Activity activity, BaseAdapter adapter, String id, int position,
			boolean fromActivities) {
		Object item = adapter.getItem(position);
		// Items that are not TopicDetail are ignored.
		if (!(item instanceof TopicDetail)) {
			return;
		}
		Intent intent = new Intent(activity, ThemeDetailActivity.class);
		intent.putExtra("tid", ((TopicDetail) item).getId());
		intent.putExtra("isFromActivities", fromActivities);
		if (fromActivities) {
			// atpid is sent only when the list belongs to an activity.
			intent.putExtra("atpid", id);
		}
		activity.startActivity(intent);
	}

	/**
	 * Sends a reply from a topic list (request 3005): to the thread tid, or to its reply pid
	 * (written by user tuid) in floor fpid. On success the thread's reply count goes up by one.
	 */
	public void doSendReply(final String tid, String author, String pid, String tuid, String fpid, String content,
			final BaseAdapter adapter) {
		// Empty or whitespace-only text is rejected before any request is made.
		if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
			showToast("回复不能为空");
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", AppUtils.getUid(this));
		params.put("tid", tid);
		params.put("siteid", AppUtils.getSiteId(this) + "");
		params.put("content", content);
		params.put("source", "2");
		params.put("isweb", "0");
		if (!TextUtils.isEmpty(pid)) {
			params.put("pid", pid);
		}
		if (!TextUtils.isEmpty(tuid)) {
			params.put("tuid", tuid);
		}
		if (!TextUtils.isEmpty(fpid)) {
			params.put("fpid", fpid);
		}
		// Unlike postReply, this shows the dialog and handles the reply itself, so the screen's
		// callbacks never see it.
		sendRequest(3005, params, true, new RequestCallback() {
			@Override
			public void onResult(int code, String msg, String data) {
				if (code != 100) {
					showToast(TextUtils.isEmpty(msg) ? "回复失败" : msg);
					return;
				}
				showToast("回复成功！");
				if (adapter == null) {
					return;
				}
				// Every row with the same tid is counted up, then the list is redrawn once; an
				// unreadable count becomes 1.
				for (int i = 0; i < adapter.getCount(); i++) {
					Object item = adapter.getItem(i);
					if (item instanceof TopicDetail && tid != null && tid.equals(((TopicDetail) item).getId())) {
						TopicDetail topic = (TopicDetail) item;
						int replies = 0;
						try {
							replies = Integer.parseInt(topic.getReplies());
						} catch (Exception e) {
							replies = 0;
						}
						topic.setReplies(String.valueOf(replies + 1));
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Sends a reply from a thread screen (request 3005): to the thread tid, or to its reply pid
	 * written by tuid; images is a JSON array of picture URLs or null. The reply comes to the
	 * screen's onDataAcquiredSuccess(3005, code, msg, data, flag).
	 */
	public void postReply(String tid, String pid, String tuid, String content, String images, boolean flag) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", AppUtils.getUid(this));
		params.put("tid", tid);
		params.put("siteid", AppUtils.getSiteId(this) + "");
		params.put("content", content);
		params.put("source", "2");
		params.put("isweb", "0");
		if (!TextUtils.isEmpty(pid)) {
			params.put("pid", pid);
		}
		if (!TextUtils.isEmpty(tuid)) {
			params.put("tuid", tuid);
		}
		if (!TextUtils.isEmpty(images)) {
			params.put("images", images);
		}
		// Sent without the dialog through the 4-argument form, so flag reaches the screen as
		// isRefresh.
		getDataFromServer(3005, params, false, flag);
	}

	/** Opens a thread: its recommended web page when it has one, else the thread screen. */
	public void startNewMajorActivity(Activity activity, String tid, String recommendUrl) {
		Intent intent;
		// Any non-empty recommended URL wins; the web view reads it under webUrl, and the thread
		// screen gets only tid.
		if (!TextUtils.isEmpty(recommendUrl)) {
			intent = new Intent(activity, CommonWebViewActivity.class);
			intent.putExtra("webUrl", recommendUrl);
		} else {
			intent = new Intent(activity, ThemeDetailActivity.class);
			intent.putExtra("tid", tid);
		}
		activity.startActivity(intent);
	}
}
