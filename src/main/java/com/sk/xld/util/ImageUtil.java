/*
 * Downloads an image over HttpURLConnection and decodes it in one blocking call on the caller's
 * thread.
 */
package com.sk.xld.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageUtil {

	/** 下载并解码网络图片，失败返回 null */
	public static Bitmap GetURLBitmap(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				InputStream in = conn.getInputStream();
				return BitmapFactory.decodeStream(in);
			} finally {
				// Runs after decoding and also on failure. An IOException then yields null, and
				// data that BitmapFactory cannot decode also gives null.
				conn.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
