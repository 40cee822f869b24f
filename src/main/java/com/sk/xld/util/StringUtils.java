/*
 * Text helpers for input forms: a red HTML error tip and checks that match the whole string
 * against a regex.
 */
package com.sk.xld.util;

import android.content.Context;
import android.text.Html;

public class StringUtils {

	/** 输入框的红色错误提示 */
	public static CharSequence editTextHtmlErrorTip(Context context, int resId) {
		return editTextHtmlErrorTip(context, context.getString(resId));
	}

	public static CharSequence editTextHtmlErrorTip(Context context, String text) {
		return Html.fromHtml("<font color='red'>" + text + "</font>");
	}

	/** 手机号：1 开头、第二位 3 到 9 的 11 位数字 */
	public static boolean isMobileNumber(String number) {
		// matches needs the whole string to fit, so "13812345678" passes while "12812345678" or a
		// 12-digit number fails.
		return number.matches("1[3-9]\\d{9}");
	}

	public static boolean isNum(String text) {
		return text.matches("\\d+");
	}
}
