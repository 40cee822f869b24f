/*
 * Logs into an XMPP server on a background thread, using the user id and password carried in the
 * start or bind intent, and disconnects when the service is destroyed. getIntent builds that
 * intent. Both onStartCommand and onBind hand it to login, which builds a Smack TCP connection
 * from the host, port and domain in the application's AppConfig. The volatile connection field
 * holds only a connection whose connect and login both returned. Each login first drops the
 * previous connection through disconnect.
 */
package com.example.smackdemo.xmpp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.sk.xld.AppConfig;
import com.sk.xld.MyApplication;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

/**
 * 启动或绑定时用传入的帐号在后台线程登录 XMPP 服务器，销毁时断开
 */
public class SkXmppService extends Service {
	private static final String TAG = "SkXmppService";

	/**
	 * Written by the login thread and read by disconnect on other threads, hence volatile; null
	 * until a login succeeds and again after disconnect.
	 */
	volatile XMPPTCPConnection connection;

	/**
	 * nickName is put into the intent, but login reads only userId and password.
	 */
	public static Intent getIntent(Context context, String userId, String password, String nickName) {
		Intent intent = new Intent(context, SkXmppService.class);
		intent.putExtra("userId", userId);
		intent.putExtra("password", password);
		intent.putExtra("nickName", nickName);
		return intent;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		login(intent);
		// With START_NOT_STICKY the system does not recreate the service with a null intent after
		// killing the process.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		login(intent);
		// A plain Binder gives callers no methods; binding only triggers the login.
		return new Binder();
	}

	private void login(Intent intent) {
		final String userId = intent.getStringExtra("userId");
		final String password = intent.getStringExtra("password");
		new Thread() {
			public void run() {
				AppConfig config = MyApplication.getInstance().getConfig();
				XMPPTCPConnection conn = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
						.setServiceName(config.XMPP_DOMAIN).setHost(config.XMPP_HOST).setPort(config.XMPP_PORT)
						.setSecurityMode(SecurityMode.disabled).setUsernameAndPassword(userId, password)
						.build());
				// Clears and closes any earlier connection before the new one connects, so at most
				// one logged-in connection is kept in the field.
				disconnect();
				try {
					conn.connect().login();
					// Assigned only after both connect and login return, so the field never holds
					// a connection whose login threw.
					connection = conn;
				} catch (Exception e) {
					Log.e(TAG, "login failed: " + userId, e);
					// Closes the half-opened connection; the field stays null because disconnect
					// above already cleared it.
					conn.disconnect();
				}
			}
		}.start();
	}

	private void disconnect() {
		// Reads the field once into a local, so the null check and the disconnect act on the same
		// object even if another thread reassigns the field.
		XMPPTCPConnection conn = connection;
		connection = null;
		if (conn != null) {
			conn.disconnect();
		}
	}

	@Override
	public void onDestroy() {
		disconnect();
		super.onDestroy();
	}
}
