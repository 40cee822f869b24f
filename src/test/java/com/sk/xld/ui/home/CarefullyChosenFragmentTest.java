/*
 * Checks the chosen tab of MainActivity: setUp starts the app logged in as 90001 through
 * HomeMenuFragmentTest.startLoggedIn, sets the location, clicks rb_chosen and keeps the activity's
 * WebView. The tests reuse HomeMenuFragmentTest's shared checks for page commands and for the
 * error page.
 */
package com.sk.xld.ui.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.sk.xld.AppConfig;
import com.sk.xld.R;
import com.sk.xld.ui.activity.ActivityFragmentTest;
import com.sk.xld.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CarefullyChosenFragmentTest {
	private ActivityController<MainActivity> controller;
	private WebView web;

	@Before
	public void setUp() throws Exception {
		controller = HomeMenuFragmentTest.startLoggedIn();
		ActivityFragmentTest.locate();
		controller.get().findViewById(R.id.rb_chosen).performClick();
		web = controller.get().mWebView;
	}

	@Test
	public void theTabLoadsTheChosenPageForTheUser() {
		// The page URL carries user id, phone, from=1, an empty city and the longitude and
		// latitude set by locate().
		assertEquals(AppConfig.carefully_chosen + "?userid=90001&tel=13800138000&from=1&city=&lng=114.07&lat=22.52",
				shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void thePagesCommands() throws Exception {
		// userCommands runs after chatCommands because it logs out and back in, then pauses and
		// resumes the activity.
		HomeMenuFragmentTest.chatCommands(web);
		HomeMenuFragmentTest.userCommands(controller, web);
	}

	@Test
	public void aLoadErrorShowsTheErrorPage() {
		HomeMenuFragmentTest.loadError(web);
	}
}
