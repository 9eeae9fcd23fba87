/*
 * Callbacks for download events. In DownloadSupport, state changes, progress ticks, errors and
 * completed files arrive through this interface, each delivered by a Runnable posted to the main
 * looper.
 */
package com.cyridex.yewen.support.download.server;

import com.cyridex.yewen.support.download.modle.DownloadProgressData;
import com.cyridex.yewen.support.download.modle.DownloadRequest;
import com.cyridex.yewen.support.download.modle.DownloadedItem;
import com.cyridex.yewen.support.download.modle.DownloadingItem;

import java.util.List;

/**
 * 下载事件回调，在主线程调用
 */
public interface DownloadListener {

	void onDownloadAddingFail(DownloadRequest request, int errorCode);

	void onDownloadingAdded(DownloadingItem download);

	void onDownloadingStateChanged(DownloadingItem download);

	void onDownloadingsStateChanged(List<DownloadingItem> downloads);

	void onDownloadingDeleted(DownloadingItem download);

	void onDownloadingsDeleted(List<DownloadingItem> downloads);

	/**
	 * The progress total is -1 when the server sent no content length.
	 */
	void onDownloadingProgressUpdate(DownloadingItem download, DownloadProgressData progress);

	/**
	 * By the time this is called, the item has already been set to paused, and errorCode is an
	 * HTTP status or -1.
	 */
	void onDownloadingError(DownloadingItem download, int errorCode);

	void onDownloadedAdded(DownloadedItem download);

	void onDownloadedDeleted(DownloadedItem download);

	void onDownloadedsDeleted(List<DownloadedItem> downloads);
}
