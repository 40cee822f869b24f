/*
 * Builds every server URL the app uses by appending fixed paths to the server_address string
 * resource, and reads the XMPP host, port and domain from resources. The constructor fills both
 * the static URL fields (SERVER, the activity, menu and search URLs) and the instance fields. The
 * static ones hold values only after some AppConfig has been constructed, which
 * MyApplication.getConfig does on first call. Paths are joined by plain concatenation: an address
 * ending in "/" followed by "app/bug" gives the bug URL, so the separator must be part of
 * server_address.
 */
package com.sk.xld;

import android.content.Context;

/**
 * 服务器地址配置。所有地址都由一个服务器地址（字符串资源 server_address）拼成。
 */
public class AppConfig {

	public static String app_bug;
	public static String get_user_activity_list;
	public static String get_new_activity_list;
	public static String carefully_chosen;
	public static String index_searchindex;
	public static String get_main_menu;
	public static String update_activity;
	public static String create_activity;
	public static String activity_detail;
	/** {0} 用户id, {1} 手机号, {2} 1, {3} 城市, {4} 经度, {5} 纬度 */
	public static final String URL_POSTFIX = "?userid={0}&tel={1}&from={2}&city={3}&lng={4}&lat={5}";

	public String VERIFY_TELEPHONE;
	public String SEND_AUTH_CODE;
	public String USER_REGISTER;
	public String AVATAR_UPLOAD_URL;
	public String GROUP_AVATAR_UPLOAD_URL;
	public String NEARBY_ROOM;
	public String NEARBY_USER;
	public String USER_GET_URL;
	public String USER_PHONENUMBER_RESET;
	public String USER_PASSWORD_UPDATE;
	public String USER_PASSWORD_RESET;

	/**
	 * Static and overwritten by each constructor call; AvatarHelper reads it directly after
	 * forcing getConfig.
	 */
	public static String SERVER;
	public String XMPP_HOST;
	/**
	 * Parsed with Integer.parseInt, so a non-numeric xmpp_port resource makes the constructor
	 * throw NumberFormatException.
	 */
	public int XMPP_PORT;
	public String XMPP_DOMAIN;

	public AppConfig(Context context) {
		// Set first because every URL below is built from it.
		SERVER = context.getString(R.string.server_address);
		app_bug = SERVER + "app/bug";
		get_user_activity_list = SERVER + "activity/user/list";
		get_new_activity_list = SERVER + "activity/new/list";
		carefully_chosen = SERVER + "web/chosen";
		index_searchindex = SERVER + "web/search";
		get_main_menu = SERVER + "menu/list";
		update_activity = SERVER + "activity/update";
		create_activity = SERVER + "activity/create";
		activity_detail = SERVER + "activity/detail";
		VERIFY_TELEPHONE = SERVER + "user/telephone/verify";
		SEND_AUTH_CODE = SERVER + "user/authcode/send";
		USER_REGISTER = SERVER + "user/register";
		AVATAR_UPLOAD_URL = SERVER + "upload/avatar";
		GROUP_AVATAR_UPLOAD_URL = SERVER + "upload/group";
		NEARBY_ROOM = SERVER + "room/nearby";
		NEARBY_USER = SERVER + "user/nearby";
		USER_GET_URL = SERVER + "user/get";
		USER_PHONENUMBER_RESET = SERVER + "user/telephone/reset";
		USER_PASSWORD_UPDATE = SERVER + "user/password/update";
		USER_PASSWORD_RESET = SERVER + "user/password/reset";
		XMPP_HOST = context.getString(R.string.xmpp_host);
		XMPP_PORT = Integer.parseInt(context.getString(R.string.xmpp_port));
		XMPP_DOMAIN = context.getString(R.string.xmpp_domain);
	}
}
