/*
 * Scales a bitmap uniformly, with filtering, to fit inside w by h. For example, 2000x1000 into
 * 1080x1920 uses a scale of 0.54 and gives 1080x540.
 */
package com.sk.xld.util;

import android.graphics.Bitmap;

public class ZdpBitmapUtil {

	/** 按原比例缩放到恰好放进 w x h 的大小 */
	public static Bitmap getBitmap(Bitmap bmp, int w, int h) {
		float scale = Math.min((float) w / bmp.getWidth(), (float) h / bmp.getHeight());
		return Bitmap.createScaledBitmap(bmp, Math.round(bmp.getWidth() * scale),
				Math.round(bmp.getHeight() * scale), true);
	}
}
