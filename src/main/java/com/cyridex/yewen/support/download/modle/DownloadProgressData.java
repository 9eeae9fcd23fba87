/*
 * Immutable pair of bytes received so far and total bytes, created by the download loop; for
 * example, toString() gives "3000/10000".
 */
package com.cyridex.yewen.support.download.modle;

/**
 * 下载进度：已下载字节数和总字节数（未知时为-1）
 */
public class DownloadProgressData {

	private final long done;
	private final long total;

	public DownloadProgressData(long done, long total) {
		this.done = done;
		this.total = total;
	}

	@Override
	public String toString() {
		return done + "/" + total;
	}
}
