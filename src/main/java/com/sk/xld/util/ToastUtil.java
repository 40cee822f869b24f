/*
 * Shows short toasts from text or from a string resource; showErrorNet is the resource form with
 * net_exception.
 */
package com.sk.xld.util;

import android.content.Context;
import android.widget.Toast;

import com.sk.xld.R;

public class ToastUtil {

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId) {
		showToast(context, context.getString(resId));
	}

	/** 网络错误提示 */
	public static void showErrorNet(Context context) {
		showToast(context, R.string.net_exception);
	}
}
