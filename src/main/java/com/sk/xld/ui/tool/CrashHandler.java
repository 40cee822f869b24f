/*
 * Process-wide handler for uncaught exceptions that reports the crash to the server and then
 * closes the app. init installs the one shared instance as the default handler and keeps the
 * context used for device details. On a crash, uncaughtException builds a report on a new thread
 * and uploadBugInfo posts it; a completed or a failed post both end in ActivityStack exit.
 */
package com.sk.xld.ui.tool;

import android.content.Context;
import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sk.xld.AppConfig;
import com.sk.xld.MyApplication;
import com.sk.xld.ui.base.ActivityStack;
import com.sk.xld.util.DeviceInfoUtil;
import com.sk.xld.volley.ObjectResult;
import com.sk.xld.volley.Result;
import com.sk.xld.volley.StringJsonObjectRequest;

import java.util.HashMap;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	public static final String TAG = "CrashHandler";
	private Thread.UncaughtExceptionHandler mDefaultHandler;// 系统默认的UncaughtException处理类
	/**
	 * Created eagerly when the class loads; getInstance returns this same object every time.
	 */
	private static CrashHandler INSTANCE = new CrashHandler();// CrashHandler实例
	private Context mContext;

	/**
	 * Hex hash of this instance plus "@", used as the request tag for the crash upload.
	 */
	String HASHCODE = Integer.toHexString(this.hashCode()) + "@";
	/** 保证只有一个CrashHandler实例 */
	private CrashHandler() {
	}

	/** 获取CrashHandler实例 ,单例模式 */
	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * 初始化
	 */
	public void init(Context ctx) {
		mContext = ctx;
		// The handler in place before this one is read before installing this one; init must run
		// before a crash, since uploadBugInfo reads mContext for device details.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * 当UncaughtException发生时会转入该重写的方法来处理
	 */
	@Override
	public void uncaughtException(Thread thread, final Throwable ex) {
		System.out.println("uncaughtException");
		new Thread() {
			public void run() {
				// The report goes out from a fresh thread that gets its own Looper; Looper.loop
				// then keeps that thread processing messages until the app exits.
				Looper.prepare();
				StringBuffer buffer = new StringBuffer();
				buffer.append("BUG原因:");
				buffer.append(String.valueOf(ex.getCause()));
				// Sections are joined with "</br>" and hold the cause, message, stack trace and
				// the exception's string form; that short string form is also sent on its own as
				// the bug type.
				buffer.append("</br>BUG详细:");
				buffer.append(ex.getMessage());
				buffer.append("</br>堆栈跟踪信息:");
				buffer.append(java.util.Arrays.toString(ex.getStackTrace()));
				buffer.append("</br>bug简短数据:");
				buffer.append(ex.toString());
				buffer.append("</br>bug详细信息数据:");
				buffer.append(ex);
				uploadBugInfo(buffer.toString(), ex.toString());
				Looper.loop();
			}

		}.start();
	}

	private void uploadBugInfo(String bug_message, String bug_type) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", MyApplication.getInstance().getmToken());
		params.put("mobile",
				("手机型号:" + DeviceInfoUtil.getModel() + " 系统版本:"
						+ DeviceInfoUtil.getOsVersion() + " 序号:" + DeviceInfoUtil.getDeviceId(mContext)
						+ " app版本号:" + DeviceInfoUtil.getVersionCode(mContext)
						+ " app版本名称:" + DeviceInfoUtil.getVersionName(mContext)));
		params.put("bugtype", bug_type);
		params.put("bug", bug_message);
		MyApplication.getInstance().getConfig();
		String app_bug = AppConfig.app_bug;
		// A failed upload exits the app just as a completed one does.
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ActivityStack.getInstance().exit();
			}
		};
		StringJsonObjectRequest.Listener<Void> listener = new StringJsonObjectRequest.Listener<Void>() {

			@Override
			public void onResponse(ObjectResult<Void> result) {
				// A refused report shows the server's message; the app exits either way.
				Result.defaultParser(mContext, result, true);
				ActivityStack.getInstance().exit();
			}
		};
		StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<Void>(
				app_bug, errorListener, listener, Void.class, params);
		MyApplication.getInstance().getFastVolley()
				.addDefaultRequest(HASHCODE, request);
	}

}
