package com.sk.xld.ui.tool;

import static com.sk.xld.TestSupport.waitFor;
import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Build;
import android.os.Process;

import com.alibaba.fastjson.JSONObject;
import com.sk.xld.*;
import com.sk.xld.ui.message.ChatActivity;

import apiserver.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
	private Activity screen;

	@Before
	public void setUp() {
		TestSupport.startServer();
		screen = Robolectric.buildActivity(ChatActivity.class).setup().get();
	}

	/** An exception that nothing catches, on a thread of the app. */
	private static void crash() throws InterruptedException {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				throw new IllegalStateException("列表为空", new NullPointerException("menus"));
			}
		});
		thread.start();
		thread.join();
	}

	@Test
	public void anUncaughtExceptionIsReportedAndTheAppEnds() throws Exception {
		MyApplication.getInstance().setmToken("token90001");
		crash();
		waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));
		assertTrue(screen.isFinishing());
		JSONObject bug = ApiServer.bugs.get(ApiServer.bugs.size() - 1);
		assertEquals("token90001", bug.getString("access_token"));
		assertEquals("手机型号:" + Build.MODEL + " 系统版本:" + Build.VERSION.RELEASE + " 序号: app版本号:1 app版本名称:1.0",
				bug.getString("mobile"));
		assertEquals("java.lang.IllegalStateException: 列表为空", bug.getString("bugtype"));
		assertTrue(bug.getString("bug").startsWith("BUG原因:java.lang.NullPointerException: menus</br>BUG详细:列表为空"
				+ "</br>堆栈跟踪信息:[com.sk.xld.ui.tool.CrashHandlerTest$1.run(CrashHandlerTest.java:"));
	}

	@Test
	public void aRefusedOrFailedReportEndsTheAppToo() throws Exception {
		MyApplication.getInstance().getConfig();
		AppConfig.app_bug = AppConfig.SERVER + "user/get";
		crash();
		waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());

		ShadowProcess.reset();
		screen = Robolectric.buildActivity(ChatActivity.class).setup().get();
		AppConfig.app_bug = "http://localhost:1/none";
		crash();
		waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));
		assertTrue(screen.isFinishing());
	}
}
