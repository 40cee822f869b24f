/*
 * Hosts four tab fragments under a DivideRadioGroup and swaps them by detach and attach, so each
 * tab keeps its fragment instance. The home tab can be covered by a HomeMenuFragment that shows
 * mMenuUrl. A tab change flows from the radio check through the listener into selectTab, then
 * update. A broadcast receiver handles jump_menu, which switches tab by index and can load a URL.
 * It also handles login requests and logout. mCurrent tracks the fragment on screen, and a
 * non-null mMenuFragment takes the home tab's place.
 */
package com.sk.xld.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.RadioGroup;

import com.sk.xld.AppConfig;
import com.sk.xld.MyApplication;
import com.sk.xld.R;
import com.sk.xld.bean.User;
import com.sk.xld.helper.LoginHelper;
import com.sk.xld.ui.activity.ActivityFragment;
import com.sk.xld.ui.base.BaseActivity;
import com.sk.xld.ui.find.MyFriendFragment;
import com.sk.xld.ui.home.CarefullyChosenFragment;
import com.sk.xld.ui.home.HomeFragment;
import com.sk.xld.ui.home.HomeMenuFragment;
import com.sk.xld.view.ClearEditText;
import com.sk.xld.view.DivideRadioGroup;

/**
 * 主界面：底部四个标签（首页、精选、活动、好友）
 */
public class MainActivity extends BaseActivity implements HomeMenuFragment.IUrlCallListener {
	/**
	 * Order matches mFragments and the index used by selectTab, update and the jump_menu
	 * broadcast.
	 */
	private static final int[] TAB_IDS = { R.id.rb_home, R.id.rb_chosen, R.id.rb_activity, R.id.rb_friend };

	public ClearEditText activity_mClearEditText;
	public ClearEditText friend_ClearEditText;
	/** 当前显示的网页 */
	public WebView mWebView;

	private DivideRadioGroup mTools;
	/**
	 * Created once per activity; selectTab attaches and detaches these same instances.
	 */
	private final Fragment[] mFragments = { new HomeFragment(), new CarefullyChosenFragment(),
			new ActivityFragment(), new MyFriendFragment() };
	private HomeMenuFragment mMenuFragment;
	private Fragment mCurrent;
	private int mIndex;
	private String mMenuUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		getActionBar().hide();
		mTools = (DivideRadioGroup) findViewById(R.id.main_tools);
		// Checked before the listener is set, so no callback fires; selectTab(0) shows home
		// directly.
		mTools.check(R.id.rb_home);
		selectTab(0);
		mTools.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < TAB_IDS.length; i++) {
					if (TAB_IDS[i] == checkedId) {
						selectTab(i);
						// Refreshes the chosen tab after it is on screen.
						update(i);
					}
				}
			}
		});
		// jump_menu broadcasts carry an index extra and an optional jump_menu_url.
		IntentFilter filter = new IntentFilter("jump_menu");
		filter.addAction(LoginHelper.ACTION_LOGIN);
		filter.addAction(LoginHelper.ACTION_LOGOUT);
		registerReceiver(mReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (LoginHelper.ACTION_LOGIN.equals(action)) {
				startActivity(new Intent(context, LoginRegisterActivity.class));
			} else if (LoginHelper.ACTION_LOGOUT.equals(action)) {
				MyApplication.getInstance().mUser = new User();
				MyApplication.getInstance().setmToken("");
			} else {
				// A missing index means 0; it indexes TAB_IDS directly, so it must be 0 to 3.
				int index = intent.getIntExtra("index", 0);
				// Jumping to home closes an open menu page so the plain home fragment shows.
				if (index == 0 && mMenuFragment != null) {
					closeFragment();
				}
				mTools.check(TAB_IDS[index]);
				// 显示网页的标签打开跳转地址
				if (index == 1 && mWebView != null) {
					mWebView.loadUrl(intent.getStringExtra("jump_menu_url"));
				}
			}
		}
	};

	/** 显示第 index 个标签的界面；首页打开菜单时显示菜单页 */
	private void selectTab(int index) {
		if (mIndex != index) {
			// Hides the keyboard for the search box of the tab being left: tab 2 uses
			// activity_mClearEditText, tab 3 uses friend_ClearEditText, and other tabs have none.
			hideKeyboard(mIndex == 2 ? activity_mClearEditText : mIndex == 3 ? friend_ClearEditText : null);
		}
		mIndex = index;
		// Example: index 0 while a menu page is open picks mMenuFragment instead of HomeFragment.
		Fragment fragment = index == 0 && mMenuFragment != null ? mMenuFragment : mFragments[index];
		if (fragment == mCurrent) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (mCurrent != null) {
			ft.detach(mCurrent);
		}
		// A fragment detached earlier is reattached; one never added is added to main_content.
		if (fragment.isDetached()) {
			ft.attach(fragment);
		} else {
			ft.add(R.id.main_content, fragment);
		}
		ft.commit();
		// Runs the transaction at once so the fragment state matches mCurrent before the next
		// call.
		getSupportFragmentManager().executePendingTransactions();
		mCurrent = fragment;
	}

	private void update(int index) {
		// Home refreshes only when the plain home fragment is showing, not the menu page.
		if (index == 0 && mCurrent == mFragments[0]) {
			((HomeFragment) mFragments[0]).update();
		} else if (index == 2) {
			((ActivityFragment) mFragments[2]).update();
		} else if (index == 3) {
			((MyFriendFragment) mFragments[3]).update();
		}
	}

	private void hideKeyboard(View view) {
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** 在首页打开菜单页 */
	public void openMainMenu(String url) {
		// Kept for HomeMenuFragment to read through getMenuUrl.
		mMenuUrl = url;
		if (mMenuFragment != null) {
			// Only one menu page exists at a time; the old one is removed first.
			removeMenuFragment();
		}
		mMenuFragment = new HomeMenuFragment();
		// When home is already checked, checking it again would not run the listener, so the tab
		// is selected directly. Otherwise, checking home runs selectTab(0), which picks the new
		// menu page.
		if (mTools.getCheckedRadioButtonId() == R.id.rb_home) {
			selectTab(0);
		} else {
			mTools.check(R.id.rb_home);
		}
	}

	private void removeMenuFragment() {
		getSupportFragmentManager().beginTransaction().remove(mMenuFragment).commit();
		getSupportFragmentManager().executePendingTransactions();
		// Clears mCurrent if it was the removed menu page, so selectTab does not try to detach a
		// removed fragment.
		if (mCurrent == mMenuFragment) {
			mCurrent = null;
		}
		mMenuFragment = null;
	}

	/** 打开活动详情页 */
	public void showActivityDetail(int id) {
		// Example: id 7 opens activity_detail + "/7" in the menu page.
		openMainMenu(AppConfig.activity_detail + "/" + id);
	}

	@Override
	public void closeFragment() {
		removeMenuFragment();
		// With the menu removed, selectTab(0) shows plain home, and showTools brings back the tab
		// bar in case hideTools was called.
		selectTab(0);
		showTools();
	}

	@Override
	public String getMenuUrl() {
		return mMenuUrl;
	}

	public void showTools() {
		mTools.setVisibility(View.VISIBLE);
	}

	public void hideTools() {
		mTools.setVisibility(View.GONE);
	}

	/** 打开系统的网络设置 */
	public void setNetworkInetn() {
		startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}
}
