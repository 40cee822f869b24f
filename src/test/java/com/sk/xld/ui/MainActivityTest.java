/*
 * Starts MainActivity against the in-process ApiServer and walks its tab bar, checking which
 * fragment fills main_content after each click. It also opens a menu page and checks that swiping
 * the web view up hides the tool bar and swiping down shows it. It switches tabs through a
 * jump_menu broadcast and checks that the network-settings button opens the wireless settings
 * screen. The visible texts of the first screen are printed.
 */
package com.sk.xld.ui;

import static com.sk.xld.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sk.xld.AppConfig;
import com.sk.xld.R;
import com.sk.xld.TestSupport;
import com.sk.xld.ui.activity.ActivityFragment;
import com.sk.xld.ui.find.MyFriendFragment;
import com.sk.xld.ui.home.CarefullyChosenFragment;
import com.sk.xld.ui.home.HomeFragment;
import com.sk.xld.ui.home.HomeMenuFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static Fragment shown(MainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
	}

	/** Prints the texts on show, for the README's start command. */
	private static void print(View view, StringBuilder out) {
		// Views that are invisible or gone are skipped along with all their children. Text views
		// with non-empty text are appended with a separator, and groups are walked depth first.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append(" | ");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	private static void swipe(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		// Only a down and an up event are sent, 100 ms apart at x 100, so any swipe handling sees
		// just the start and end y. For example, 300 then 200 is a drag upward.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	@Test
	public void startsAndSwitchesTabs() throws Exception {
		TestSupport.startServer();
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(shown(activity) instanceof HomeFragment);
		// The screen is read only once the fl_web_load view has gone.
		waitFor(() -> activity.findViewById(R.id.fl_web_load).getVisibility() == View.GONE);
		StringBuilder screen = new StringBuilder();
		print(activity.getWindow().getDecorView(), screen);
		System.out.println("First screen: " + screen);

		activity.findViewById(R.id.rb_chosen).performClick();
		assertTrue(shown(activity) instanceof CarefullyChosenFragment);
		// While logged out, the chosen page's URL carries empty userid and tel values.
		assertTrue(shadowOf(activity.mWebView).getLastLoadedUrl().contains("?userid=&tel=&from=1"));
		activity.findViewById(R.id.rb_activity).performClick();
		assertTrue(shown(activity) instanceof ActivityFragment);
		activity.findViewById(R.id.rb_friend).performClick();
		assertTrue(shown(activity) instanceof MyFriendFragment);
		activity.findViewById(R.id.rb_home).performClick();
		assertTrue(shown(activity) instanceof HomeFragment);

		activity.openMainMenu(AppConfig.SERVER + "web/menu/1");
		assertTrue(shown(activity) instanceof HomeMenuFragment);
		View web = activity.findViewById(R.id.web_view);
		View tools = activity.findViewById(R.id.main_tools);
		swipe(web, 300, 200);
		assertEquals(View.GONE, tools.getVisibility());
		swipe(web, 200, 300);
		assertEquals(View.VISIBLE, tools.getVisibility());

		activity.sendBroadcast(new Intent("jump_menu").putExtra("index", 2));
		// The broadcast is delivered through the main looper, so the looper is idled before the
		// switch is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(activity) instanceof ActivityFragment);

		activity.findViewById(R.id.rb_chosen).performClick();
		activity.findViewById(R.id.btn_net_set).performClick();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}
}
