/*
 * Saves a successful login or registration into both the application object and UserSp, and checks
 * login state. Sends the broadcasts that MainActivity handles: ACTION_LOGIN opens the login
 * screen, and ACTION_LOGOUT resets the in-memory user and token.
 */
package com.sk.xld.helper;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sk.xld.MyApplication;
import com.sk.xld.bean.LoginRegisterResult;
import com.sk.xld.bean.User;
import com.sk.xld.sp.UserSp;
import com.sk.xld.util.Md5Util;
import com.sk.xld.volley.ObjectResult;

public class LoginHelper {
	public static final String ACTION_LOGIN = "com.sk.xld.action.user_login";
	public static final String ACTION_LOGOUT = "com.sk.xld.action.user_logout";

	/**
	 * 保存注册/登录返回的用户和 token，得到用户 id 时返回 true
	 */
	public static boolean setLoginUser(Context ctx, int loginType, String areaCode, String telephone,
			String password, ObjectResult<LoginRegisterResult> result) {
		LoginRegisterResult data = result.getData();
		// Example: result data with userId "" returns false and saves nothing.
		if (data == null || TextUtils.isEmpty(data.getUserId())) {
			return false;
		}
		User user = new User();
		user.setUserId(data.getUserId());
		user.setTelephone(telephone);
		// The password is kept as an MD5 digest, both in memory and in UserSp.
		user.setPassword(new String(Md5Util.toMD5(password)));
		MyApplication.getInstance().mUser = user;
		MyApplication.getInstance().setmToken(data.getAccess_token());
		// Persisted so MyApplication.onCreate restores the user and token on the next start.
		UserSp.getInstance(ctx).saveUser(user, data.getAccess_token());
		return true;
	}

	/** 是否已登录 */
	public static boolean isUserValidation(User user) {
		return user != null && !TextUtils.isEmpty(user.getUserId());
	}

	/** 请求登录 */
	public static void broadcastUserLogin(Context ctx) {
		ctx.sendBroadcast(new Intent(ACTION_LOGIN));
	}

	/** 退出登录 */
	public static void broadcastLogout(Context ctx) {
		ctx.sendBroadcast(new Intent(ACTION_LOGOUT));
	}
}
