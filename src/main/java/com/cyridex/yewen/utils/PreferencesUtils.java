/*
 * Wraps one private SharedPreferences file, named by Common.Prefer_Name, with typed getters and
 * setters. Every call fetches the file again from the given Context. Each put opens its own editor
 * and commits right away.
 */
package com.cyridex.yewen.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyridex.yewen.common.Common;

/**
 * SharedPreferences 读写工具类
 */
public class PreferencesUtils {

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(Common.Prefer_Name,
				Context.MODE_PRIVATE);
	}

	public static boolean putString(Context context, String key, String value) {
		// commit writes synchronously and returns whether the write succeeded.
		return getPrefs(context).edit().putString(key, value).commit();
	}

	/** 不存在时返回 null */
	public static String getString(Context context, String key) {
		return getPrefs(context).getString(key, null);
	}

	public static boolean putInt(Context context, String key, int value) {
		return getPrefs(context).edit().putInt(key, value).commit();
	}

	/** 不存在时返回 -1 */
	public static int getInt(Context context, String key) {
		// -1 is the default, so a stored -1 cannot be told apart from a missing key.
		return getInt(context, key, -1);
	}

	public static int getInt(Context context, String key, int defValue) {
		return getPrefs(context).getInt(key, defValue);
	}

	public static boolean putBoolean(Context context, String key, boolean value) {
		return getPrefs(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key,
			boolean defValue) {
		// Reading a key that was stored with another type fails inside SharedPreferences. Each key
		// must keep one type.
		return getPrefs(context).getBoolean(key, defValue);
	}
}
