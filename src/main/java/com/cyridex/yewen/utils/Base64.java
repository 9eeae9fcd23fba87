/*
 * Encodes bytes as one unbroken Base64 line, using Android's encoder.
 */
package com.cyridex.yewen.utils;

/**
 * Base64 编码(标准字母表, 不换行)
 */
public class Base64 {

	public static String encode(byte[] bytes) {
		return android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
	}
}
