/*
 * Converts between bytes and text, checks emails, trims trailing zeros from number strings, parses
 * numbers with defaults and normalizes phone numbers. Null input gives an empty string or a
 * default rather than an exception, except subZeroAndDot, which returns null.
 */
package com.cyridex.yewen.utils;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringUtils {

	/**
	 * Pattern: name characters, one @, then at least two dot-separated labels.
	 */
	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/** 字节转为 UTF-8 字符串, null 得到 "" */
	public static String bytes2String(byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		try {
			return new String(bytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Reached only if the platform lacks UTF-8, and then falls back to the default
			// charset.
			return new String(bytes);
		}
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isEmail(String email) {
		// Leading and trailing spaces are trimmed before matching.
		return !isEmpty(email) && EMAIL.matcher(email.trim()).matches();
	}

	/** 去掉末尾的 ".0", 如 "12.0" 得到 "12" */
	public static String removePointZero(String str) {
		if (str == null) {
			return "";
		}
		// Only a run of zeros right after the last dot is removed. "12.00" gives "12", while
		// "12.50" is unchanged.
		return str.replaceAll("\\.0+$", "");
	}

	/** 去掉小数末尾的 0 和小数点, 如 "12.50" 得到 "12.5" */
	public static String subZeroAndDot(String str) {
		// Only strings with a dot after the first character are touched, so "120" keeps its zero.
		// "12.0" becomes "12." and then "12".
		if (str != null && str.indexOf(".") > 0) {
			str = str.replaceAll("0+$", "");
			str = str.replaceAll("\\.$", "");
		}
		return str;
	}

	public static String subZeroAndDot(double d) {
		// toPlainString avoids exponent form. For example 1.0E-7 becomes "0.00000010" and then
		// "0.0000001".
		return subZeroAndDot(BigDecimal.valueOf(d).toPlainString());
	}

	public static int toInt(String str, int defValue) {
		try {
			// A null string causes a NullPointerException, which is caught here like a parse
			// error, so the default is returned.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return defValue;
		}
	}

	public static double toDouble(String str) {
		try {
			return Double.parseDouble(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** 去掉号码中的空格、横线等符号和 +86 前缀 */
	public static String checkPhoneNum(String phone) {
		if (phone == null) {
			return "";
		}
		// Everything but digits and '+' is dropped first, so "+86 (10) 1234" becomes "+86101234"
		// and then "101234".
		String num = phone.replaceAll("[^0-9+]", "");
		if (num.startsWith("+86")) {
			num = num.substring(3);
		}
		return num;
	}
}
