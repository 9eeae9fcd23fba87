/*
 * Sends messages to the Android log under one tag, but only after setDebug(true).
 */
package com.cyridex.yewen.utils;

import android.util.Log;

/**
 * 日志工具类, 仅在调试开启时输出
 */
public class LogUtils {

	private static final String TAG = "YeWen";

	/**
	 * Off by default, so every call is silent until setDebug(true).
	 */
	private static boolean debug = false;

	public static void setDebug(boolean isDebug) {
		debug = isDebug;
	}

	public static void i(String msg) {
		if (debug) {
			// String.valueOf turns a null message into the text "null" instead of passing null to
			// Log.
			Log.i(TAG, String.valueOf(msg));
		}
	}

	public static void d(String msg) {
		if (debug) {
			Log.d(TAG, String.valueOf(msg));
		}
	}

	public static void e(String msg) {
		if (debug) {
			Log.e(TAG, String.valueOf(msg));
		}
	}
}
