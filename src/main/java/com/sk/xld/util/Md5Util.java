/*
 * Returns the MD5 of a UTF-8 string as the bytes of its 32-character lowercase hex text, not as
 * the 16 raw digest bytes.
 */
package com.sk.xld.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

	/** 字符串 MD5 的小写十六进制文本（以字节返回） */
	public static byte[] toMD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps a negative byte as two hex digits; for example, -1 gives
				// ff.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString().getBytes();
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
