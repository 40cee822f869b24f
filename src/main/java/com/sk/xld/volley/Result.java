/*
 * Common fields of a server reply: resultCode, where 1 means success, and resultMsg. defaultParser
 * is the shared success check.
 */
package com.sk.xld.volley;

import android.content.Context;

import com.sk.xld.util.ToastUtil;

/**
 * 服务器返回结果：{"resultCode":1|0,"resultMsg":"...","data":...}
 */
public class Result {
	public static final int CODE_SUCCESS = 1;

	private int resultCode;
	private String resultMsg;

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}

	/**
	 * resultCode 为 1 时返回 true；否则按需提示 resultMsg 并返回 false
	 */
	public static boolean defaultParser(Context ctx, Result result, boolean showToast) {
		// A null result counts as a failure and shows no toast. Example: code 0 with a message and
		// showToast true shows the message and returns false.
		if (result != null && result.getResultCode() == CODE_SUCCESS) {
			return true;
		}
		if (showToast && result != null && result.getResultMsg() != null) {
			ToastUtil.showToast(ctx, result.getResultMsg());
		}
		return false;
	}
}
