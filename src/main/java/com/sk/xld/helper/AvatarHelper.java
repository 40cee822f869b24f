/*
 * Builds avatar image URLs from the server address and a user id, and loads them into an ImageView
 * with the rounded avatar options.
 */
package com.sk.xld.helper;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sk.xld.AppConfig;
import com.sk.xld.MyApplication;

public class AvatarHelper {
	private static final AvatarHelper INSTANCE = new AvatarHelper();

	public static AvatarHelper getInstance() {
		return INSTANCE;
	}

	/** 服务器上用户头像的地址，thumb 为缩略图 */
	public static String getAvatarUrl(String userId, boolean thumb) {
		// Forces AppConfig construction, which sets the static SERVER read on the next line.
		MyApplication.getInstance().getConfig();
		// Example: userId "42" with thumb true gives SERVER + "avatar/t/42.jpg"; with thumb false,
		// SERVER + "avatar/o/42.jpg".
		return AppConfig.SERVER + "avatar/" + (thumb ? "t/" : "o/") + userId + ".jpg";
	}

	public void displayAvatar(String userId, ImageView imageView, boolean thumb) {
		ImageLoader.getInstance().displayImage(getAvatarUrl(userId, thumb), imageView,
				MyApplication.mAvatarRoundImageOptions);
	}
}
