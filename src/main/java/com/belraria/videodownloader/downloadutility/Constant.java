/*
 * Holds shared compile-time constants: key fields, app package names, broadcast action strings,
 * request codes, notification ids, error codes and message codes. It has no methods or state and
 * only lets senders and receivers agree on the same values.
 */
package com.belraria.videodownloader.downloadutility;

public class Constant {
	public static final String TWITTER_KEY = "YOUR_TWITTER_KEY";
	public static final String TWITTER_SECRET = "YOUR_TWITTER_SECRET";
	public static final String PACKAGE_NAME_FACEBOOK = "com.facebook.katana";

	public static final String PACKAGE_NAME_INSTAGRAM = "com.instagram.android";
	public static final String PACKAGE_NAME_INS = "com.instagram.video.downloader.story.saver.photo.downloader.videodownload.photodownload";

	/**
	 * 0x0101 is 257, the same value as NOTIFY_ID_CLIP_DATA, so the two cannot be told apart by
	 * value alone.
	 */
	public static final int RQ_INS_LOGIN_FOR_CAPTION = 0x0101;

	public static final String ACTION_INS_LOGIN_DLG_HAS_SHOWED = "ACTION_INS_LOGIN_DLG_HAS_SHOWED";
	
	public static final String ACTION_CLOSE_INDICATOR = "ACTION_CLOSE_INDICATOR";
	
	public static final String ACTION_CLEAR_COOKIE = "ACTION_CLEAR_COOKIE";
	/**
	 * The string value ends in "_M", unlike the constant name, so a receiver must match this exact
	 * value rather than the name.
	 */
	public static final String ACTION_START_DOWNLOAD_INS = "ACTION_START_DOWNLOAD_INS_M";
	public static final String ACTION_START_DOWNLOAD_FB = "ACTION_START_DOWNLOAD_FB";
	public static final String ACTION_START_DOWNLOAD_RETRY = "ACTION_START_DOWNLOAD_RETRY";

	public static final String ACTION_RECHECK_URL_COPY_CAPTION = "ACTION_RECHECK_URL_COPY_CAPTION";
	
	public static final String ACTION_DOWNLOAD_FAIL = "ACTION_DOWNLOAD_FAIL";
	public static final String ACTION_DOWNLOAD_PROGRESS = "ACTION_DOWNLOAD_PROGRESS";

	public static final int NOTIFY_ID_CLIP_DATA = 257;

	public static final int FOREGROUND_SERVER_ID = 265;
	/**
	 * 0x0108 is 264, one below FOREGROUND_SERVER_ID.
	 */
	public static final int NOTIFY_ID_CLIPMONTION_FOREGROUND_SERVER = 0x0108;


	/**
	 * Success is -1 and resolve failure is 0, so an int error code left at its default 0 reads as
	 * a resolve failure.
	 */
	public static final	int ERROR_CODE_NO_ERR = -1;
	public static final	int ERROR_CODE_RESOLVE_FAIL = 0;
	
	public static final int ERROR_CODE_NETWORK = 404;
	public static final int ERROR_CODE_PAGE_NOT_EXIST = 405;
	public static final int ERROR_CODE_PRIVATE_ACCOUNT = 406;
	public static final int ERROR_CODE_FB_PRIVATE_ACCOUNT = 407;
	public static final int ERROR_CODE_PRIVATE_PROFILE = 408;

	public static final String ACTION_GET_EXIT_ADS_SUCCESS = "ACTION_GET_EXIT_ADS_SUCCESS";
	public static final String ACTION_GET_NATIVE_ADS_SUCCESS = "ACTION_GET_NATIVE_ADS_SUCCESS";
	public static final String ACTION_REMOVE_ADS = "ACTION_REMOVE_ADS";
	public static final String ACTION_FIRST_ENTER_LOGIN_DISMISS = "ACTION_FIRST_ENTER_LOGIN_DISMISS";
	public static final String ACTION_CLOSE_FREESTORY_DIALOG= "ACTION_CLOSE_FREESTORY_DIALOG";
	public static final int RQ_INS_LOGIN_SUCCESS = 256;
	/**
	 * 0x1000 is 4096.
	 */
	public static final int RQ_FB_LOGIN_SUCCESS = 0x1000;
	public static final int QR_PREVIEW_BACK = 263;
	public static final int USER_MSG_REFRESH_LIST = 1;
	public static final int USER_MSG_REG_CLIENT = 2;

	public static final int USER_MSG_QUICK_RESTORE_DOWNLOAD_STATUS = 22;

	/**
	 * Equals QR_PREVIEW_BACK (263), so one switch or equality test cannot tell the two apart.
	 */
	public static final int USER_MSG_CLEAR_LIST = 263;
	
	public static final int USER_MSG_DOWNLOAD_VIDEO = 259;
	public static final int USER_MSG_DOWNLOAD_SUCCESS = 261;
	public static final int NOTIFY_DOWNLOAD = 16;
}
