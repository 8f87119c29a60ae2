/*
 * Gathers the app's shared constants: server base URLs and a cookie domain, a developer-mode
 * switch, two external-storage folder paths, and many key strings that callers share as
 * identifiers. Only the folder paths are computed, once, when the class is first loaded;
 * everything else is a literal.
 */
package com.sylenex.util;

import android.os.Environment;

import java.io.File;

public class Constant {
	public static final String HTTP_CLIENT = "https://w.lifeportal.example";
	public static final String HTTP_CLIENT_APIQ = "http://apiq.lifeportal.example";
	/**
	 * The leading dot gives a cookie domain that, under the usual cookie rules, also matches every
	 * subdomain of the host.
	 */
	public static final String HTTP_COOK = ".lifeportal.example";
	/**
	 * A path fragment that starts with a slash, so it can follow a base URL that has no trailing
	 * slash.
	 */
	public static final String HTTP_JIAOYOU_E = "/jiaoyou";
	public final static String NEW_MSG_COME = "new_msg_come";
	public final static String OLD_MSG_COME = "old_msg_come";

	public static class Config {
		/**
		 * A compile-time constant, so every reference sees false and changing it needs a rebuild.
		 */
		public static final boolean DEVELOPER_MODE = false;
	}

	/**
	 * Not final and evaluated at class load: the value is the external storage root, then a
	 * separator, then the folder name, for example the root followed by "/com.sylenex".
	 */
	public static String imageDir = Environment.getExternalStorageDirectory()
			+ File.separator + "com.sylenex";
	public static String imageDir1 = Environment.getExternalStorageDirectory()
			+ File.separator + "sylenex";

	/**
	 * Never assigned in this class, so it stays null until other code sets it.
	 */
	public static String camer_imageDir;

	public final static String CURRENT_SITEID = "current_siteid";

	/**
	 * Unlike HTTP_CLIENT, this base URL ends with a slash.
	 */
	public static final String HTTP_JIAOYOU_B = "http://m.lifeportal.example/";

	public final static String SWIDTH = "swidth";
	public final static String SHEIGHT = "sheight";
	public final static String SCRENNP = "screen";
	public final static String PHONENUM = "pnum";
	/**
	 * A literal version string; it is not read from the app's build information.
	 */
	public final static String APIVER = "1.6.0";
	public final static String QQ_PREFER_NAME = "myaccount";
	public final static String QQ_PREFER_NAME1 = "myaccount1";
	public final static String QQ_PREFER_NAME2 = "myaccount2";

	public final static String FIRST_WELCOME = "first_welcome";
	public final static String BAIDU_ID = "baidu_id";
	public final static String BAIDU_BAIDUCHANNEL_ID = "baidu_baiduchannel_id";
	public final static String RONGYUN = "rongyun";
	public final static String RONGYUNTOKEN = "rongyuntoken";

	public final static String MY_CIRCLE = "my_circle";

	public final static String NETDIS = "net_disconnect";

	public final static String OTHER_CLIENT = "other_client";

	public final static String USER_ID = "user_id";

	public final static String TEMP_PICTRUE = "temp_pictrue";

	public final static String MSG_READ_PUBLIC = "read_msg_public";

	public final static String CIRCLE_CHANGED = "circle_changed";
	public final static String CITY_CHANGED = "city_changed";
	public final static String READ_MSG = "read_msg";
	public final static String SEND_MSG_SUCCESS = "send_msg_success";
	public final static String DESTORY_FRAGMENT = "destory_fragment";
	public final static String SEND_MSG_FAILED = "send_msg_failed";
	public final static String SEND_IMAGE_NUM = "send_image_num";

	public final static String REPLY_MSG_SUCCESS = "reply_msg_success";
	public final static String REPLY_MSG_FAILED = "reply_msg_failed";

	public final static String DEL_MSG_SUCCESS = "del_msg_success";

	public final static String SQUARE_SPINER = "square_spiner";

	public final static String USENN = "usernn";
	public final static String USERPI = "userpi";
	public final static String USERNAME = "usernname";
	public final static String USERPIC = "userpic";
	public final static String USEADDRESS = "useaddress";
	public final static String USEADD = "useadd";
	public final static String USERP = "userp";

	public final static String SERVER_URL = "server_url";

	public final static String SITE_ARRAY = "SITE_ARRAY";

	public static final String SITEPY = "sitepy";
	public static final String SITEPNAME = "siteName";

	public static final String QQ_OPEN_ID = "qq_open_id";
	public static final String QQ_NIKENAME = "qq_nikename";
	public static final String USER_STATE_CHANGED = "user_state_changed";

	public static final String CV = "cv";
	public static final String CVS = "cvs";
	public static final String URIS = "uris";
	public static final String LOGO_URI = "logo_uri";

	public static final String APP_KEY = "YOUR_APP_KEY";
	public static final String REDIRECT_URL = "http://m.lifeportal.example/";
	/**
	 * Joined at compile time into one comma-separated list with no spaces; each piece must keep
	 * its trailing comma, or two scope names would run together.
	 */
	public static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog," + "invitation_write";

	/**
	 * Unlike most keys above, these values are CamelCase words rather than lowercase snake_case.
	 */
	public static final String mstab1 = "NoProcessing";
	public static final String mstab2 = "NativeJumpTopic";
	public static final String mstab3 = "WebJumpTopic";
	public static final String mstab4 = "JumpPage";
	public static final String mcn = "CommentsNotify";
	public static final String mpn = "SomePraiseNotice";
	public static final String msm = "SystemMessages";
	public static final String mtn = "TodayRecommend";
	public static final String CameraState = "cameraState";
	public static final String PathState = "pathState";
	/**
	 * The value is a dotted, package-style name rather than a short lowercase key like the others.
	 */
	public static final String PREFER_NAME = "com.iflytek.setting";

	public static final String USER_LOCK_STATE = "user_lock_state";
}
