package com.sk.xld;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.sk.xld.bean.User;
import com.sk.xld.sp.UserSp;
import com.sk.xld.util.Md5Util;

import apiserver.ApiServer;

import java.util.concurrent.Callable;

/** Starts the API stand-in in-process and waits for answers, which arrive on the paused main looper. */
public class TestSupport {

	public static void startServer() {
		ApiServer.start();
	}

	/** Idles the main looper until the condition holds; fails after 10 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** Puts a registered user on the server, as registration stores it (the password as MD5 hex). */
	public static JSONObject addServerUser(String userId, String telephone, String password) {
		JSONObject user = new JSONObject();
		user.put("userId", userId);
		user.put("telephone", telephone);
		user.put("nickname", "user" + userId);
		user.put("password", new String(Md5Util.toMD5(password)));
		synchronized (ApiServer.class) {
			ApiServer.users.put(userId, user);
		}
		return user;
	}

	/** Registers the user on the server and logs the app in as it, as LoginHelper stores a login. */
	public static User logIn(String userId, String telephone, String password) {
		User user = new User();
		user.setUserId(userId);
		user.setTelephone(telephone);
		user.setPassword(addServerUser(userId, telephone, password).getString("password"));
		MyApplication.getInstance().mUser = user;
		MyApplication.getInstance().setmToken("token" + userId);
		UserSp.getInstance(MyApplication.getInstance()).saveUser(user, "token" + userId);
		return user;
	}
}
