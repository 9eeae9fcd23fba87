/*
 * Immutable record pairing a finished download's URL with the file it was saved to.
 */
package com.cyridex.yewen.support.download.modle;

import java.io.File;

/**
 * 已下载完成的文件
 */
public class DownloadedItem {

	private final String url;
	private final File file;

	public DownloadedItem(String url, File file) {
		this.url = url;
		this.file = file;
	}
}
