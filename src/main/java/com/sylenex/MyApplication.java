/*
 * Starts the process-wide services once in onCreate, then holds the state the screens share:
 * static fields for the picker, tabs, network flag and IM client, and instance fields reached
 * through getInstance or getApplication. instance is assigned before anything else, so GetNetState
 * and helpers that call getInstance already see this object during the rest of startup. The base
 * activities fill and empty the activity list, and onTerminate walks it. A receiver registered at
 * the end of onCreate keeps the network flag current.
 */
package com.sylenex;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.common.lib.util.NetworkUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.sylenex.config.AppConfig;
import com.sylenex.model.response.ChatLimitResponse;
import com.sylenex.rongyun.RongContext;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import io.rong.imlib.RongIMClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The application: sets up the image loader, the IM client and the WeChat/QQ objects, keeps the
 * list of open activities and the state the screens share.
 */
public class MyApplication extends Application {

	/** Broadcast action of a follow/unfollow of a circle (received by CircleReceiver). */
	public static final String CircleNumChange = "com.sylenex.CircleNumChange";

	/** 融云 IM client, shared by every chat and notice screen. */
	public static RongIMClient mRongIMClient;
	/** Paths of the pictures picked for the post or reply being written. */
	public static ArrayList<String> pictures = new ArrayList<String>();
	/** Number of pictures in the folder shown by the picker. */
	public static int ImageNums;
	/** Which screen opened the picker ("from" extra). */
	public static int FormType;
	/** Path of the edited (cropped) avatar; null or "" when there is none. */
	public static String EditPicture;
	/** Tab shown in the main screen. */
	public static int currentTab;
	/** Whether the network is up; kept current by a connectivity receiver. */
	public static boolean mboolNetconnect;
	/** Set while a "user state changed" broadcast is pending (RongContext). */
	public static boolean getUserStateing;

	/**
	 * Null until onCreate has run, which is why GetNetState checks it before use.
	 */
	private static MyApplication instance;

	public IWXAPI wxApi;
	public Tencent tencent;
	/** Share objects handed to the share dialogs and ActionConstants: the same QQ/WeChat objects and keys. */
	public Tencent qqApi;
	public Tencent qqShareApi;
	public IWXAPI wxShareApi;
	public IWXAPI shareApi;
	public String weiboApi = AppConfig.weiboAppKey;
	public String SINA_APPKEY = AppConfig.weiboAppKey;
	public String QQ_APPKEY = AppConfig.QQ_APP_ID;
	public Handler shareHandler;
	public String shareSource = "生活范";
	public String shareSourceUrl = "http://m.lifeservice.example/down";

	/** Set to true after the user changed the avatar. */
	public boolean avatarUpdated;
	/** The chat on screen, null when none. */
	public Object currentChat;
	/** The user whose chat was opened last from a user page. */
	public String chatTargetId;

	/**
	 * A copy-on-write list, so onTerminate can walk it while screens add or remove themselves from
	 * their own lifecycle callbacks without a concurrent-modification failure.
	 */
	private final List<Activity> activitys = new CopyOnWriteArrayList<Activity>();
	private int screenWidth;
	private ChatLimitResponse resLimitChat;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		// Lowered thread priority (NORM_PRIORITY - 2 is 3), one cached size per image in memory,
		// MD5-named files in a 50 MB (52,428,800 byte) disk cache, and LIFO order, so the image
		// asked for last loads first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.build();
		// The loader has to be initialised before any screen asks it for an image, so this runs
		// first.
		ImageLoader.getInstance().init(config);

		wxApi = WXAPIFactory.createWXAPI(this, AppConfig.weixinAppId);
		tencent = Tencent.createInstance(AppConfig.QQ_APP_ID, this);
		// The QQ and WeChat share fields are aliases of the two objects just created, not separate
		// instances.
		qqApi = tencent;
		qqShareApi = tencent;
		wxShareApi = wxApi;
		shareApi = wxApi;
		shareHandler = new Handler(Looper.getMainLooper());

		mRongIMClient = RongIMClient.getInstance();
		// Order matters here: the context is initialised, then given the client, and only then is
		// the message listener registered.
		RongContext.getInstance().init(this);
		RongContext.getInstance().setRongIMClient(mRongIMClient);
		RongContext.getInstance().registerReceiveMessageListener();

		// Read once now, so the flag is already right before the first connectivity broadcast
		// arrives.
		mboolNetconnect = GetNetState();
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				mboolNetconnect = GetNetState();
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** The running application, for helpers that have no Context. */
	public static MyApplication getInstance() {
		return instance;
	}

	/** Whether a network connection is up now. */
	public static boolean GetNetState() {
		return instance != null && NetworkUtils.isNetworkAvailable(instance);
	}

	/** The open activities; the base activities add and remove themselves. */
	public List<Activity> getActivitys() {
		return activitys;
	}

	/** Closes every open activity (a second Back within 2 s in the main screen). */
	@Override
	public void onTerminate() {
		// Only activities not already finishing are finished; the list is emptied afterwards so
		// none is finished twice.
		for (Activity activity : activitys) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activitys.clear();
		super.onTerminate();
	}

	/** The screen width in pixels; read from the display of context when none is cached yet. */
	public int getScreenWidth(Context context) {
		// 0 means nothing is cached, so the real width is read once and kept; with a null context
		// and nothing cached the result stays 0.
		if (screenWidth == 0 && context != null) {
			screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		}
		return screenWidth;
	}

	public void setScreenWidth(int width) {
		screenWidth = width;
	}

	public ChatLimitResponse getResLimitChat() {
		return resLimitChat;
	}

	public void setResLimitChat(ChatLimitResponse resLimitChat) {
		this.resLimitChat = resLimitChat;
	}

	/**
	 * Compression level of uploaded pictures (BaseActivity2.compressImage): 1 on Wi-Fi, 2 (smaller
	 * files) on a mobile connection.
	 */
	public int getUploadImgLevel(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// Any other connection type, and no connection at all, gives level 2.
		if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 1;
		}
		return 2;
	}

	/** Deletes the compressed copies made for uploads (BaseActivity2.compressImage writes them there). */
	public void clearRubbishPic() {
		File dir = new File(getCacheDir(), "upload_temp");
		// listFiles returns null when the folder does not exist yet, and then nothing is done;
		// only files directly inside are removed, and a failed delete is ignored.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
