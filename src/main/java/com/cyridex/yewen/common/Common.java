/*
 * Groups fixed strings into nested holder classes: report field keys and a log-file suffix,
 * support contact text, relative directory names, a preference-file name, and two cache paths
 * built from external storage when the class is first loaded.
 */
package com.cyridex.yewen.common;

import android.os.Environment;

import java.io.File;

public class Common {

	/**
	 * @ClassName: Reports
	 * @Description: Constants that are used to process reporting
	 */
	public static final class Reports {

		public static final String STACK_TRACE = "strak";

		public static final String VERSION_CODE = "versionCode";

		public static final String VERSION_NAME = "versionName";

		/**
		 * Starts with a dot so it can be appended straight to a base file name.
		 */
		public static final String CRASH_REPORTER_EXTENSION = ".log";
	}

	/**
	 * @ClassName: Support
	 * @Description: Constants that are used to define the company's information
	 */
	public static final class Support {

		public static final String COMPANY_WEB = "http://www.company.example";

		public static final String COMPANY_EMAIL = "support@company.example";

		public static final String COMPANY_TEL = "400-000-0000";

		public static final String COMPANY_HELP = "http://help.example/cloudfile/yewenedit/sysMsg/201404/"
				+ "1404231142237651.html";

		public static final String COMPANY_HELP_URL = "http://help.example/cloudfile/yewenedit/sysMsg/"
				+ "201404/changjian.html";

		public static final String COMPANY_AGREEMENT_URL = "http://help.example/cloudfile/yewenedit/sysMsg/"
				+ "201404/xieyi.html";

		public static final String COMPANY_COPYRIGHT = "Copyrignt©2013yewen.all rights reserved.";

	}

	/**
	 * @ClassName: Dirs
	 * @Description: Constants that are used to define the catalog
	 */
	@SuppressWarnings("unused")
	public static final class Dirs {

		/**
		 * Joined with File.separator and given no leading separator, so it stays relative and
		 * callers must supply the parent directory.
		 */
		public static final String APP_ROOT = "Acme" + File.separator
				+ "YeWen";

		public static final String APP_APK_DIR = "Apk";

		public static final String APP_DCIM_DIR = "Dcim";

		public static final String APP_CACHE_DIR = "Cache";

		public static final String APP_IMAGE_CACHE_DIR = "ImgCache";

		public static final String APP_ERROR_LOG_DIR = "ErrorLog";

		public static final String APP_CROP_DIR = "Crop";

		public static final String APP_TEMP_DIR = "Temp";
		
	}

	public static final String Prefer_Name = "Yewen";
	
	/**
	 * Not final, and evaluated once when Common is initialised, so it holds the storage directory
	 * of that moment; the trailing slash lets file names be appended directly.
	 */
	public static String CachetmpPath = Environment
			.getExternalStorageDirectory() + "/yewen/tmp/";

	public static String CachePath = Environment.getExternalStorageDirectory()
			+ "/yewen/cache/";

}
