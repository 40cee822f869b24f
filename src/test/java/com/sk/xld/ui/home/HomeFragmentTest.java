/*
 * Tests the home menu list of MainActivity against the test server. start registers a
 * DataSetObserver that counts adapter changes in the static changes; show drives the rest of the
 * lifecycle and waits until two changes have happened and every row with an image URL shows a
 * drawable. The tests seed MainMenuDao with stored menus, switch the network off through the
 * ConnectivityManager shadow or point AppConfig.get_main_menu elsewhere, then compare row titles
 * and subtitles. rows() and show() read only laid-out children, for which the h1000dp qualifier
 * gives a 1000dp-tall screen.
 */
package com.sk.xld.ui.home;

import static com.sk.xld.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sk.xld.*;
import com.sk.xld.bean.MainMenu;
import com.sk.xld.db.dao.MainMenuDao;
import com.sk.xld.ui.MainActivity;

import apiserver.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class HomeFragmentTest {
	/**
	 * Count of onChanged calls since the last start(); start() resets it to zero, and the tests
	 * wait on its value.
	 */
	static int changes;
	private MainActivity activity;

	/** Creates and starts the app with the stand-in up; counts the list's changes. */
	static ActivityController<MainActivity> start() throws Exception {
		TestSupport.startServer();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create().start();
		changes = 0;
		// Registered after create and start, so only notifications from later steps are counted.
		list(c.get()).getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes++;
			}
		});
		return c;
	}

	/** Shows the started app; waits for the menu loads of its start and resume, and the pictures. */
	static MainActivity show(ActivityController<MainActivity> c) throws Exception {
		final ListView list = list(c.postCreate(null).resume().visible().get());
		waitFor(() -> {
			// Position and child 0 are skipped: the loop casts only positions from 1 up to
			// MainMenu.
			for (int i = 1; i < list.getChildCount(); i++) {
				if (((MainMenu) list.getItemAtPosition(i)).getImgurl() != null
						&& ((ImageView) list.getChildAt(i).findViewById(R.id.img_menu_bg)).getDrawable() == null) {
					return false;
				}
			}
			return changes == 2;
		});
		return c.get();
	}

	static ListView list(MainActivity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_menu_list)).getRefreshableView();
	}

	/** A PNG picture served by the stand-in at files/name. */
	public static void serve(String name, int w, int h) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
		synchronized (ApiServer.class) {
			ApiServer.files.put(name, out.toByteArray());
		}
	}

	/**
	 * Stores a menu whose subtitle is its title plus "副标题", so store("旧菜单") later shows "旧菜单" and
	 * "旧菜单副标题".
	 */
	private static void store(String title) {
		MainMenu m = new MainMenu();
		m.setTitle(title);
		m.setSubtitle(title + "副标题");
		MainMenuDao.getInstance().addMainMenu(m);
	}

	/**
	 * Lists title then subtitle for each laid-out row from child 1 on.
	 */
	private List<String> rows() {
		List<String> texts = new ArrayList<String>();
		ListView list = list(activity);
		for (int i = 1; i < list.getChildCount(); i++) {
			for (int id : new int[] { R.id.txt_menu_title, R.id.txt_menu_subtitle }) {
				texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
			}
		}
		return texts;
	}

	private void pullDown() {
		View pull = activity.findViewById(R.id.pull_refresh_menu_list);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			// Down at y 10, then move and up at y 300: a 290-pixel pull with the same timestamp 0.
			pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, action == MotionEvent.ACTION_DOWN ? 10 : 300, 0));
		}
		// Runs the refresh work the pull posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listsTheServersMenusAndOpensThem() throws Exception {
		store("旧菜单");
		HomeMenuFragmentTest.logIn();
		Location fix = new Location("gps");
		fix.setLatitude(22.54);
		fix.setLongitude(114.05);
		// This fix supplies the lng=114.05 and lat=22.54 that the menu and search URLs end with
		// below.
		MyApplication.getInstance().getBdLocationHelper().onLocationChanged(fix);

		ActivityController<MainActivity> controller = start();
		activity = controller.get();
		View load = activity.findViewById(R.id.fl_web_load), listView = activity.findViewById(R.id.linearL_pulllistview);
		// Steps the looper one task at a time until the loading view shows, so the hidden list can
		// be checked while loading.
		while (load.getVisibility() != View.VISIBLE) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertEquals(View.GONE, listView.getVisibility());
		show(controller);
		assertEquals(View.GONE, load.getVisibility());
		assertEquals(View.VISIBLE, listView.getVisibility());
		assertEquals(List.of("精选活动", "身边的好去处", "美食推荐", "附近的人气小吃", "户外运动", "周末一起去爬山"), rows());
		List<MainMenu> stored = MainMenuDao.getInstance().getAllMainMenu();
		// The server's three menus take the place of the one stored before the start.
		assertEquals(3, stored.size());
		assertEquals(AppConfig.SERVER + "files/menu1.jpg " + AppConfig.SERVER + "web/menu/1", stored.get(0).getImgurl() + " " + stored.get(0).getUrl());
		ListView list = list(activity);
		Set<Integer> colours = new HashSet<Integer>();
		// Pixel (8, 8) of each background is read; three distinct colours mean each row got its
		// own picture.
		for (int i = 1; i <= 3; i++) {
			colours.add(((BitmapDrawable) ((ImageView) list.getChildAt(i).findViewById(R.id.img_menu_bg)).getDrawable()).getBitmap().getPixel(8, 8));
		}
		assertEquals(3, colours.size());

		String postfix = "?userid=90001&tel=13800138000&from=1&city=&lng=114.05&lat=22.54";
		// Clicking position 2 opens the second menu's page with the user and location postfix.
		list.performItemClick(list.getChildAt(2), 2, 1);
		assertEquals(AppConfig.SERVER + "web/menu/2" + postfix, shadowOf(activity.mWebView).getLastLoadedUrl());
		activity.closeFragment();
		activity.findViewById(R.id.fl_openSearch).performClick();
		assertEquals(AppConfig.index_searchindex + postfix, shadowOf(activity.mWebView).getLastLoadedUrl());
	}

	@Test
	public void offlineAPullShowsTheNetworkErrorAndTheStoredMenus_OnlineAgainTheServers() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network makes the app treat itself as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		activity = start().postCreate(null).resume().visible().get();
		pullDown();
		assertEquals(activity.getString(R.string.net_exception), ShadowToast.getTextOfLatestToast());
		// Only position 0 is left, which holds no menu row.
		assertEquals(1, list(activity).getCount());

		store("本地一");
		store("本地二");
		// Clears the first toast so the next check sees one from the second pull.
		ShadowToast.reset();
		pullDown();
		assertEquals(activity.getString(R.string.net_exception), ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("本地一", "本地一副标题", "本地二", "本地二副标题"), rows());

		shadowOf(cm).setActiveNetworkInfo(online);
		pullDown();
		waitFor(() -> rows().contains("精选活动"));
	}

	@Test
	public void aRefusingOrMissingServerShowsTheStoredMenus() throws Exception {
		store("旧菜单");
		MyApplication.getInstance().getConfig();
		// getConfig runs first so the override below is not replaced; user/get answers with an
		// error, whose message "用户不存在" is toasted while the stored menu stays.
		AppConfig.get_main_menu = AppConfig.SERVER + "user/get";
		activity = show(start());
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("旧菜单", "旧菜单副标题"), rows());

		AppConfig.get_main_menu = "http://localhost:1/none";
		pullDown();
		// The failed pull still notifies the adapter once more, making the third change.
		waitFor(() -> changes == 3);
		assertEquals(activity.getString(R.string.net_exception), ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("旧菜单", "旧菜单副标题"), rows());
	}
}
