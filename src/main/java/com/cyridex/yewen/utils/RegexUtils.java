/*
 * Validates phone-number strings with a prefix test, not a regular expression.
 */
package com.cyridex.yewen.utils;

/**
 * 手机号校验工具类
 */
public class RegexUtils {
	
	/** 非空且以 0 或 1 开头即视为有效号码 */
	public static boolean isValidPhoneNum(String phone) {
		return !TextUtils.isEmpty(phone) && (phone.startsWith("0") || phone.startsWith("1"));
	}
}
