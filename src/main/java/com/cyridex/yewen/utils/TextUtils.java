/*
 * Null-safe checks for empty text, and for text that is empty after trimming.
 */
package com.cyridex.yewen.utils;

/**
 * 字符串判空工具类
 */
public class TextUtils {

	/** null 或长度为 0 */
	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}

	/** null 或只含空白字符 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}
}
