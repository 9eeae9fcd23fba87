/*
 * Stores string settings in two private SharedPreferences files: one for general values and one
 * for per-weekday time ranges. Each named getter or setter only ties a fixed key to the shared
 * readers and writers: SaveStr with readStr or read, or Saveday with readday. The readers differ
 * only in the default they return for a key that was never saved: readStr returns null, read
 * returns "1", and readday returns "00:00-23:00". All writes use commit, so the value is on disk
 * before the setter returns.
 */
package com.cyridex.yewen.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SaveHelpUtil {

	/**
	 * Names of the two preference files; the same key can exist in both without clashing.
	 */
	private static String packagename = "SaveHelpUtil";
	private static String packageday = "SaveHelpUtilday";

	/**
	 * commit blocks the calling thread until the write finishes; storing null removes the key
	 * rather than saving an empty value.
	 */
	public static void SaveStr(Context context, String Name, String Value) {
		SharedPreferences sp = context.getSharedPreferences(packagename,
				context.MODE_PRIVATE);
		sp.edit().putString(Name, Value).commit();
	}

	/**
	 * Returns null for a missing key, so every getter built on this can return null before its
	 * setter has run.
	 */
	public static String readStr(Context context, String Name) {

		String temp = context.getSharedPreferences(packagename,
				context.MODE_PRIVATE).getString(Name, null);
		return temp;
	}

	/**
	 * Same file as readStr but defaults to "1"; only getalbum and getdata read through it.
	 */
	public static String read(Context context, String Name) {

		String temp = context.getSharedPreferences(packagename,
				context.MODE_PRIVATE).getString(Name, "1");
		return temp;
	}

	/**
	 * Writes to the separate day file, so readStr and read never see these keys.
	 */
	public static void Saveday(Context context, String Name, String Value) {
		SharedPreferences sp = context.getSharedPreferences(packageday,
				context.MODE_PRIVATE);
		sp.edit().putString(Name, Value).commit();
	}

	/**
	 * A weekday with no saved value yields "00:00-23:00"; the stored text is returned unparsed, in
	 * whatever form the setter wrote it.
	 */
	public static String readday(Context context, String Name) {

		String temp = context.getSharedPreferences(packageday,
				context.MODE_PRIVATE).getString(Name, "00:00-23:00");
		return temp;
	}

	/**
	 * Each flag getter below returns null until its matching setter has stored a value.
	 */
	public static String getIsOpenOuYuLingSheng(Context context) {
		String temp = readStr(context, "openLingSheng");
		return temp;
	}

	public static void setIsOpenOuYuLingSheng(Context context,
			String ouyuLingsheng) {

		SaveStr(context, "openLingSheng", ouyuLingsheng);
	}

	public static String getIsOpenDetailYinXiao(Context context) {
		String temp = readStr(context, "openYinXiao");
		return temp;
	}

	public static void setIsOpenDetailYinXiao(Context context,
			String detailYinXiao) {

		SaveStr(context, "openYinXiao", detailYinXiao);
	}

	public static String getRemindWayShengYin(Context context) {
		String temp = readStr(context, "remindWayShengYin");
		return temp;
	}

	public static void setRemindWayShengYin(Context context,
			String remindWayShengYin) {

		SaveStr(context, "remindWayShengYin", remindWayShengYin);
	}

	public static String getAcceptDms(Context context) {
		String temp = readStr(context, "isAcceptDms");
		return temp;
	}

	public static void setAcceptDms(Context context, String isAcceptDms) {

		SaveStr(context, "isAcceptDms", isAcceptDms);
	}

	public static String getAcceptlcon(Context context) {
		String temp = readStr(context, "isletterlcon");
		return temp;
	}

	public static void setAcceptlcon(Context context, String isAcceptDms) {

		SaveStr(context, "isletterlcon", isAcceptDms);
	}

	public static String getEncounterShengYin(Context context) {
		String temp = readStr(context, "EncounterShengYin");
		return temp;
	}

	public static void setEncounterShengYin(Context context,
			String remindWayShengYin) {
		SaveStr(context, "EncounterShengYin", remindWayShengYin);
	}

	public static String getEncounterDms(Context context) {
		String temp = readStr(context, "isEncounterDms");
		return temp;
	}

	public static void setEncounterDms(Context context, String isAcceptDms) {
		SaveStr(context, "isEncounterDms", isAcceptDms);
	}

	public static String getEncounterlcon(Context context) {
		String temp = readStr(context, "isEncounterlcon");
		return temp;
	}

	public static void setEncounterlcon(Context context, String isAcceptDms) {
		SaveStr(context, "isEncounterlcon", isAcceptDms);
	}

	public static String getphone_all(Context context) {
		String temp = readStr(context, "isphone_all");
		return temp;
	}

	public static void setphone_all(Context context, String isAcceptDms) {
		SaveStr(context, "isphone_all", isAcceptDms);
	}

	public static String getphone_man(Context context) {
		String temp = readStr(context, "isphone_man");
		return temp;
	}

	public static void setphone_man(Context context, String isAcceptDms) {
		SaveStr(context, "isphone_man", isAcceptDms);
	}

	public static String getphone_woman(Context context) {
		String temp = readStr(context, "isphone_woman");
		return temp;
	}

	public static void setphone_woman(Context context, String isAcceptDms) {
		SaveStr(context, "isphone_woman", isAcceptDms);
	}

	public static String getphone_yewen(Context context) {
		String temp = readStr(context, "isphone_yewen");
		return temp;
	}

	public static void setphone_yewen(Context context, String isAcceptDms) {
		SaveStr(context, "isphone_yewen", isAcceptDms);
	}

	/**
	 * Reads key "data", while getdata reads "isdata"; the two are independent, and each returns
	 * "1" until it is set.
	 */
	public static String getalbum(Context context) {
		String temp = read(context, "data");
		return temp;
	}

	public static void setalbum(Context context, String isAcceptDms) {
		SaveStr(context, "data", isAcceptDms);
	}

	public static String getdata(Context context) {
		String temp = read(context, "isdata");
		return temp;
	}

	public static void setdata(Context context, String isAcceptDms) {
		SaveStr(context, "isdata", isAcceptDms);
	}

	/**
	 * Each weekday getter and setter pair shares one key in the day file, for example "monday".
	 */
	public static String getmonday(Context context) {
		String temp = readday(context, "monday");
		return temp;
	}

	public static void setmonday(Context context, String isAcceptDms) {
		Saveday(context, "monday", isAcceptDms);
	}

	public static String gettuesday(Context context) {
		String temp = readday(context, "tuesday");
		return temp;
	}

	public static void settuesday(Context context, String isAcceptDms) {
		Saveday(context, "tuesday", isAcceptDms);
	}

	public static String getwednesday(Context context) {
		String temp = readday(context, "wednesday");
		return temp;
	}

	public static void setwednesday(Context context, String isAcceptDms) {
		Saveday(context, "wednesday", isAcceptDms);
	}

	public static String getthursday(Context context) {
		String temp = readday(context, "thursday");
		return temp;
	}

	public static void setthursday(Context context, String isAcceptDms) {
		Saveday(context, "thursday", isAcceptDms);
	}

	public static String getfriday(Context context) {
		String temp = readday(context, "friday");
		return temp;
	}

	/**
	 * Despite the extra "s", this writes the same "friday" key that getfriday reads.
	 */
	public static void setfridays(Context context, String isAcceptDms) {
		Saveday(context, "friday", isAcceptDms);
	}

	public static String getsaturday(Context context) {
		String temp = readday(context, "saturday");
		return temp;
	}

	public static void setsaturday(Context context, String isAcceptDms) {
		Saveday(context, "saturday", isAcceptDms);
	}

	public static String getsunday(Context context) {
		String temp = readday(context, "sunday");
		return temp;
	}

	public static void setsunday(Context context, String isAcceptDms) {
		Saveday(context, "sunday", isAcceptDms);
	}

}
