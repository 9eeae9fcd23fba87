/*
 * Builds folder paths under the app's root folder on external storage, creating each folder when
 * first asked. It also copies files and reads text from assets. copy and close are package-level
 * helpers shared with ImageUtils.
 */
package com.cyridex.yewen.utils;

import android.content.Context;
import android.os.Environment;

import com.cyridex.yewen.common.Common;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 应用目录和文件读写工具类. 目录位于 SD 卡的 Common.Dirs.APP_ROOT 下, 按需创建, 以分隔符结尾
 */
public class FileUtils {

	/**
	 * The mkdirs result is not checked, so the returned path can name a folder that does not
	 * exist. The trailing separator lets callers append a file name directly.
	 */
	private static String getDir(String dir) {
		File file = new File(Environment.getExternalStorageDirectory(),
				Common.Dirs.APP_ROOT + File.separator + dir);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file.getAbsolutePath() + File.separator;
	}

	public static String getImageCachePath() {
		return getDir(Common.Dirs.APP_IMAGE_CACHE_DIR);
	}

	public static String getCachePath() {
		return getDir(Common.Dirs.APP_CACHE_DIR);
	}

	public static String getDcimPath() {
		return getDir(Common.Dirs.APP_DCIM_DIR);
	}

	public static String getDcimCropPath() {
		// This folder is nested one level inside the DCIM folder.
		return getDir(Common.Dirs.APP_DCIM_DIR + File.separator
				+ Common.Dirs.APP_CROP_DIR);
	}

	public static String getErrorLogPath() {
		return getDir(Common.Dirs.APP_ERROR_LOG_DIR);
	}

	/** 复制文件, 目标目录不存在时创建 */
	public static boolean copyFile(String srcPath, String destPath) {
		File src = new File(srcPath);
		if (!src.isFile()) {
			return false;
		}
		File dest = new File(destPath);
		if (dest.getParentFile() != null) {
			dest.getParentFile().mkdirs();
		}
		InputStream in = null;
		OutputStream out = null;
		// Streams are closed in finally even when copy throws. An existing dest file is
		// overwritten.
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dest);
			copy(in, out);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(in);
			close(out);
		}
	}

	/** 读取 assets 中的文本文件, 失败返回 null */
	public static String getFromAssets(Context context, String fileName) {
		InputStream in = null;
		try {
			in = context.getAssets().open(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			// Decodes the whole asset as UTF-8 after buffering it in memory.
			return out.toString("UTF-8");
		} catch (IOException e) {
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * Copies in 8 KB chunks until end of stream. Neither stream is closed here; the caller does
	 * that.
	 */
	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		out.flush();
	}

	/**
	 * Accepts null so callers can close streams that never opened. Close errors are only printed.
	 */
	static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
