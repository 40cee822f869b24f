package com.sk.xld.util;

import java.util.Locale;

/** 图片地址的协议 */
public enum Scheme {
	HTTP, HTTPS, UNKNOWN;

	public static Scheme ofUri(String uri) {
		if (uri != null) {
			String lower = uri.toLowerCase(Locale.US);
			if (lower.startsWith("http://")) {
				return HTTP;
			}
			if (lower.startsWith("https://")) {
				return HTTPS;
			}
		}
		return UNKNOWN;
	}
}
