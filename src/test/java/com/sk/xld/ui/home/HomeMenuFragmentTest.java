/*
 * Tests the page commands of HomeMenuFragment's WebView and holds static helpers that
 * CarefullyChosenFragmentTest shares. startLoggedIn adds a server user, logs in as 90001, stores a
 * local friend and starts the app through HomeFragmentTest. ask hands a URL to the WebViewClient,
 * requires it to be intercepted, runs the main looper and takes the next started screen, which
 * opened turns into text. chatCommands, userCommands and loadError each check one group of
 * commands against any given WebView.
 */
package com.sk.xld.ui.home;

import static com.sk.xld.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sk.xld.*;
import com.sk.xld.bean.Friend;
import com.sk.xld.bean.User;
import com.sk.xld.db.SQLiteHelper;
import com.sk.xld.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeMenuFragmentTest {
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private WebView web;

	static void logIn() {
		TestSupport.logIn("90001", "13800138000", "pass");
	}

	/** Starts the app for user 90001; friend 90003 is in the local store, 90002 only on the server. */
	static ActivityController<MainActivity> startLoggedIn() throws Exception {
		TestSupport.addServerUser("90002", "13800138002", "pass");
		logIn();
		ContentValues friend = new ContentValues();
		friend.put("ownerId", "90001");
		friend.put("userId", "90003");
		friend.put("nickName", "老朋友");
		SQLiteHelper.getDb().insert("friend", null, friend);
		ActivityController<MainActivity> c = HomeFragmentTest.start();
		HomeFragmentTest.show(c);
		return c;
	}

	/** The page asks for url; returns the screen started, if any. */
	static Intent ask(WebView web, String url) {
		// Every URL given to ask must be intercepted; a false return fails the test here.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
		shadowOf(Looper.getMainLooper()).idle();
		// Consumes the started intent, or gives null when nothing was started.
		return shadowOf((Activity) web.getContext()).getNextStartedActivity();
	}

	/** The started screen, with the named extras. */
	static String opened(Intent intent, String... extras) {
		// The short class name is relative to the app package, such as ".ui.message.ChatActivity";
		// Friend extras are shown by nickname.
		StringBuilder s = new StringBuilder(intent.getComponent().getShortClassName());
		for (String key : extras) {
			Object value = intent.getExtras().get(key);
			s.append(' ').append(value instanceof Friend ? ((Friend) value).getNickName() : value);
		}
		return s.toString();
	}

	/** &kf= of a local friend, a user of the server, an unknown id. */
	static void chatCommands(WebView web) throws Exception {
		final Activity activity = (Activity) web.getContext();
		assertEquals(".ui.message.ChatActivity 老朋友", opened(ask(web, AppConfig.SERVER + "shop?id=1&kf=90003"), "friend"));
		ShadowToast.reset();
		// not ask(): it may take the answer's screen
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, AppConfig.SERVER + "shop?id=1&kf=90002");
		// 90002 is not stored locally, so the chat opens only after the server answers; this waits
		// for either a screen or a toast.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(".ui.message.ChatActivity user90002", opened(shadowOf(activity).getNextStartedActivity(), "friend"));
		// An id the server does not know ends in the failure toast and no chat.
		ask(web, AppConfig.SERVER + "shop?id=1&kf=99999");
		waitFor(() -> "操作失败，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** getCurrentUserId logged in, out, in again; tel:. */
	static void userCommands(ActivityController<MainActivity> controller, WebView web) {
		ask(web, "http://jscmd/getCurrentUserId&cb");
		assertEquals("javascript:cb(90001)", shadowOf(web).getLastLoadedUrl());
		// An empty User counts as logged out, so the command opens the login screen and keeps
		// onLogin as its callback.
		MyApplication.getInstance().mUser = new User();
		assertEquals(".ui.LoginRegisterActivity", opened(ask(web, "http://jscmd/getCurrentUserId&onLogin")));
		logIn();
		// Resuming after logIn makes the page load its waiting onLogin callback with the new id.
		controller.pause().resume();
		Intent dial = ask(web, "tel:10086");
		assertEquals(Intent.ACTION_VIEW + " tel:10086", dial.getAction() + " " + dial.getDataString());
		assertEquals("javascript:onLogin(90001)", shadowOf(web).getLastLoadedUrl()); // tel: is not loaded
	}

	static void loadError(WebView web) {
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageStarted(web, AppConfig.SERVER, null);
		// -2 is WebViewClient.ERROR_HOST_LOOKUP; the error must arrive between page start and
		// finish for the error page to show.
		client.onReceivedError(web, -2, "net::ERR_CONNECTION_REFUSED", AppConfig.SERVER);
		client.onPageFinished(web, AppConfig.SERVER);
		assertEquals(View.VISIBLE, web.getRootView().findViewById(R.id.relative_fail).getVisibility());
		assertEquals(View.GONE, web.getVisibility());
	}

	@Before
	public void setUp() throws Exception {
		controller = startLoggedIn();
		activity = controller.get();
		// Opens a menu page so that HomeMenuFragment and its WebView are the shown screen.
		activity.openMainMenu(AppConfig.SERVER + "web/1");
		web = activity.mWebView;
	}

	private Object shown() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
	}

	@Test
	public void thePagesBackCommandClosesIt() {
		ask(web, "http://jscmd/backindex&0");
		assertTrue(shown() instanceof HomeFragment);
	}

	@Test
	public void thePagesCommandsThatOpenScreens() throws Exception {
		userCommands(controller, web);
		chatCommands(web);
		assertEquals(".ui.message.RoomInfoActivity 5 room5@localhost",
				opened(ask(web, "http://jscmd/addgroup&rid=5&jid=room5@localhost"), "roomId", "roomjid"));
		assertEquals(".ui.circle.BasicInfoActivity 90002", opened(ask(web, AppConfig.SERVER + "shop?id=1&uid=90002"), "userId"));
		// An aid opens CreateActivity for a result; RESULT_OK then reloads the page once.
		ask(web, AppConfig.SERVER + "act?id=1&aid=7");
		Intent edit = shadowOf(activity).peekNextStartedActivityForResult().intent;
		assertEquals(".ui.activity.CreateActivity 7", opened(edit, "activity_id"));
		shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, null);
		assertEquals(1, shadowOf(web).getReloadInvocations());
	}

	@Test
	public void thePagesCommandsThatMove() {
		String other = AppConfig.SERVER + "web/2";
		ask(web, other);
		assertEquals(other, shadowOf(web).getLastLoadedUrl());
		// appmenu=1 moves to the chosen tab and loads this same URL there.
		String chosen = AppConfig.SERVER + "x?appmenu=1";
		ask(web, chosen);
		assertTrue(shown() instanceof CarefullyChosenFragment);
		assertEquals(chosen, shadowOf(activity.mWebView).getLastLoadedUrl());
		activity.findViewById(R.id.rb_home).performClick();
		assertTrue(shown() instanceof HomeMenuFragment);
		// backappindex returns to HomeFragment from a menu page.
		ask(web, AppConfig.SERVER + "x?backappindex");
		assertTrue(shown() instanceof HomeFragment);

		activity.openMainMenu(AppConfig.SERVER + "web/1");
		web = activity.mWebView;
		// the other tabs load their own data: only the broadcasts are looked at, left undelivered
		for (int i = 2; i <= 3; i++) {
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, AppConfig.SERVER + "x?appmenu=" + i);
		}
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// appmenu 2 and 3 are only seen as broadcasts carrying the tab index.
		assertEquals(2, sent.get(sent.size() - 2).getIntExtra("index", 0));
		assertEquals(3, sent.get(sent.size() - 1).getIntExtra("index", 0));
	}

	@Test
	public void aLoadErrorShowsTheErrorPageWhoseRefreshReloads() {
		loadError(web);
		activity.findViewById(R.id.btn_freshen).performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());
	}
}
