/*
 * Wraps the private preferences file login_user_info, holding userId, telephone, password and
 * access_token. getInstance creates a new wrapper on every call, and all wrappers read and write
 * the same file.
 */
package com.sk.xld.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.sk.xld.bean.User;

/**
 * 保存登录用户的信息
 */
public class UserSp {
	private final SharedPreferences mSp;

	private UserSp(Context context) {
		mSp = context.getSharedPreferences("login_user_info", Context.MODE_PRIVATE);
	}

	public static UserSp getInstance(Context context) {
		// Uses the application context, so the wrapper never holds on to an Activity.
		return new UserSp(context.getApplicationContext());
	}

	public void saveUser(User user, String accessToken) {
		mSp.edit().putString("userId", user.getUserId()).putString("telephone", user.getTelephone())
				.putString("password", user.getPassword()).putString("access_token", accessToken).commit();
	}

	/** 没有保存的用户时返回 userId 为 "" 的用户 */
	public User getUser() {
		User user = new User();
		user.setUserId(mSp.getString("userId", ""));
		user.setTelephone(mSp.getString("telephone", ""));
		// Default null matches User's password default.
		user.setPassword(mSp.getString("password", null));
		return user;
	}

	public String getAccessToken() {
		return mSp.getString("access_token", "");
	}

	public void clearUserInfo() {
		// Removes every key, so getUser afterwards yields an empty userId.
		mSp.edit().clear().commit();
	}
}
