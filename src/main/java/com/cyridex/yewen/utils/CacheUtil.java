/*
 * Moves a file to a new path, creating the target's folders and replacing any file already there.
 */
package com.cyridex.yewen.utils;

import java.io.File;

/**
 * 缓存文件工具类
 */
public class CacheUtil {

	/** 把 from 移到 to, 覆盖已有文件; 不能直接改名时先复制再删除 */
	public static boolean moveFile(String from, String to) {
		File src = new File(from);
		if (!src.isFile()) {
			return false;
		}
		File dest = new File(to);
		if (dest.getParentFile() != null) {
			dest.getParentFile().mkdirs();
		}
		if (dest.exists()) {
			dest.delete();
		}
		// renameTo can fail, for example across file systems. The fallback copies and then
		// deletes. The result is false if either step fails, and a failed delete leaves both files
		// in place.
		if (src.renameTo(dest)) {
			return true;
		}
		return FileUtils.copyFile(from, to) && src.delete();
	}
}
