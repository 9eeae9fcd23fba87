/*
 * Reads this app's package version and the device's build fields. It lists installed apps that are
 * not flagged as system apps, and launches an app by package name. The package lookups use the
 * application instance from YeWenApplication, so they can be called without a Context.
 */
package com.cyridex.yewen.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.cyridex.yewen.YeWenApplication;
import com.cyridex.yewen.model.ApkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用版本、设备信息和已安装应用
 */
public class AndroidUtils {

	/**
	 * Returns null when the package manager does not know this app's own package name. Callers
	 * then fall back to 0 or an empty string.
	 */
	private static PackageInfo getPackageInfo() {
		Context context = YeWenApplication.getInstance();
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static int getVersionCode() {
		PackageInfo info = getPackageInfo();
		return info != null ? info.versionCode : 0;
	}

	/** versionName */
	public static String getVersion() {
		PackageInfo info = getPackageInfo();
		return info != null && info.versionName != null ? info.versionName : "";
	}

	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getVendor() {
		return Build.MANUFACTURER;
	}

	public static String getDevice() {
		return Build.MODEL;
	}

	/** 用户安装的应用(不含系统应用) */
	public static List<ApkInfo> getInstalledApp() {
		PackageManager pm = YeWenApplication.getInstance().getPackageManager();
		List<ApkInfo> apps = new ArrayList<ApkInfo>();
		// Flags 0 asks for basic package info only.
		for (PackageInfo info : pm.getInstalledPackages(0)) {
			ApplicationInfo app = info.applicationInfo;
			// Packages without an ApplicationInfo are kept, and use their package name as the
			// label.
			if (app != null && (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				continue;
			}
			ApkInfo apk = new ApkInfo();
			apk.setPkg(info.packageName);
			apk.setName(app != null ? String.valueOf(app.loadLabel(pm)) : info.packageName);
			apps.add(apk);
		}
		return apps;
	}

	/** 打开已安装的应用, 没有启动界面时不做任何事 */
	public static void startApp(Context context, String pkg) {
		// Returns null when the package has no launcher activity.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
		if (intent != null) {
			// NEW_TASK lets a non-Activity context start the activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
