/*
 * Process-wide application object that the rest of the app reaches through the static getInstance.
 * onCreate stores the instance, installs the crash handler, sets up the image loader and three
 * display option sets, restores the saved user and access token from UserSp, and starts location
 * tracking. The config, the request wrapper and the location helper are created on first get and
 * the same instance is returned afterwards. mUser and the token are replaced by LoginHelper on
 * login and by MainActivity on logout.
 */
package com.sk.xld;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sk.xld.bean.User;
import com.sk.xld.helper.BdLocationHelper;
import com.sk.xld.sp.UserSp;
import com.sk.xld.ui.tool.CrashHandler;
import com.sk.xld.volley.FastVolley;

public class MyApplication extends Application {
	/**
	 * Set in onCreate; getInstance returns null before the application's onCreate has run.
	 */
	private static MyApplication INSTANCE;

	public static DisplayImageOptions mAvatarNormalImageOptions;
	public static DisplayImageOptions mAvatarRoundImageOptions;
	public static DisplayImageOptions mHomeImageOptions;

	/** 当前用户，未登录时 userId 为 "" */
	public User mUser = new User();
	/**
	 * Empty until restored from UserSp or set by setmToken; MainActivity resets it to "" on
	 * logout.
	 */
	private String mAccessToken = "";
	private AppConfig mConfig;
	private FastVolley mFastVolley;
	private BdLocationHelper mBdLocationHelper;

	public static MyApplication getInstance() {
		return INSTANCE;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		INSTANCE = this;
		CrashHandler.getInstance().init(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// One builder serves all three option sets: the normal and home options are built before
		// the rounded displayer is added, so only mAvatarRoundImageOptions rounds corners, with
		// radius 10.
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.showImageForEmptyUri(R.drawable.image_placeholder).showImageOnFail(R.drawable.image_placeholder);
		mAvatarNormalImageOptions = builder.build();
		mHomeImageOptions = builder.build();
		mAvatarRoundImageOptions = builder.displayer(new RoundedBitmapDisplayer(10)).build();
		UserSp sp = UserSp.getInstance(this);
		mUser = sp.getUser();
		mAccessToken = sp.getAccessToken();
		// Called for its side effect: constructing BdLocationHelper registers for location updates
		// at startup.
		getBdLocationHelper();
	}

	public User getmUser() {
		return mUser;
	}

	public String getmToken() {
		return mAccessToken;
	}

	public void setmToken(String token) {
		mAccessToken = token;
	}

	public AppConfig getConfig() {
		if (mConfig == null) {
			mConfig = new AppConfig(this);
		}
		return mConfig;
	}

	public FastVolley getFastVolley() {
		if (mFastVolley == null) {
			mFastVolley = new FastVolley(this);
		}
		return mFastVolley;
	}

	public BdLocationHelper getBdLocationHelper() {
		if (mBdLocationHelper == null) {
			mBdLocationHelper = new BdLocationHelper(this);
		}
		return mBdLocationHelper;
	}

	public boolean isNetworkActive() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// False both when no network is active and when one exists but is not connected.
		return info != null && info.isConnected();
	}
}
