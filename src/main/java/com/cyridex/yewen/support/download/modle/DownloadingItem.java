/*
 * Record of one unfinished download: a fixed URL and a mutable state holding one of the three
 * constants.
 */
package com.cyridex.yewen.support.download.modle;

/**
 * 未完成的下载：地址和状态
 */
public class DownloadingItem {

	public static final int STATE_DOWNLOADING = 1;
	public static final int STATE_PAUSED = 2;
	public static final int STATE_PENDING = 4;

	private final String url;
	/**
	 * Volatile because the worker thread reads it inside its read loop while another thread sets
	 * it to pause.
	 */
	private volatile int state;

	public DownloadingItem(String url, int state) {
		this.url = url;
		this.state = state;
	}

	public String getUrl() {
		return url;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
