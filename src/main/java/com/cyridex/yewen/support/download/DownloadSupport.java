/*
 * Downloads files into the app's APK directory one at a time on a single background thread,
 * resuming from a partial file when it can. The download map, listener list, executor and
 * main-thread handler are static, so every instance shares them; instances differ only in the
 * User-Agent they send. resumeDownloading() queues work on the executor, and download() streams
 * bytes into a ".part" file and renames it when complete. Every state change, progress tick, error
 * or completion is posted to the main thread and delivered to all registered listeners.
 */
package com.cyridex.yewen.support.download;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.cyridex.yewen.common.Common;
import com.cyridex.yewen.support.download.modle.DownloadProgressData;
import com.cyridex.yewen.support.download.modle.DownloadedItem;
import com.cyridex.yewen.support.download.modle.DownloadingItem;
import com.cyridex.yewen.support.download.server.DownloadListener;
import com.cyridex.yewen.utils.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 应用下载：一次下载一个文件到应用的Apk目录，其余排队等待；可暂停和断点继续。
 * 下载状态在进程内共享，事件在主线程通知已注册的DownloadListener
 */
public class DownloadSupport {

	public interface OnServiceStateChangedListener {
		void onServiceStateChanged(boolean alive);
	}

	/**
	 * Keyed by URL and guarded by its own monitor. Insertion order is kept, so
	 * getAllDownloadings() returns items in the order they were added.
	 */
	private static final Map<String, DownloadingItem> sDownloadings = new LinkedHashMap<String, DownloadingItem>();
	/**
	 * Copy-on-write, so the main-thread loops over listeners can run while another thread adds or
	 * removes a listener.
	 */
	private static final List<DownloadListener> sListeners = new CopyOnWriteArrayList<DownloadListener>();
	/**
	 * One worker thread, so queued downloads run strictly one after another.
	 */
	private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();
	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	private final String mAgent;

	/**
	 * 下载在本进程内进行，服务随即可用；状态在构造返回后于主线程通知
	 */
	public DownloadSupport(Context context, String agent, final OnServiceStateChangedListener listener) {
		mAgent = agent;
		if (listener != null) {
			sHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onServiceStateChanged(true);
				}
			});
		}
	}

	public void registerDownloadListener(DownloadListener listener) {
		// A listener that is already registered is not added again, so it receives each event only
		// once.
		if (!sListeners.contains(listener)) {
			sListeners.add(listener);
		}
	}

	public void unregisterDownloadListener(DownloadListener listener) {
		sListeners.remove(listener);
	}

	public boolean hasDownloaded(String url) {
		// Only the finished file counts; a ".part" file on its own does not. A null URL gives
		// false.
		return url != null && fileOf(url).exists();
	}

	public boolean hasDownloading(String url) {
		synchronized (sDownloadings) {
			return sDownloadings.containsKey(url);
		}
	}

	public List<DownloadingItem> getAllDownloadings() {
		synchronized (sDownloadings) {
			// Returns a copy, so callers can iterate over it while entries are added or removed.
			return new ArrayList<DownloadingItem>(sDownloadings.values());
		}
	}

	public void pauseDownloading(String url) {
		DownloadingItem item = find(url);
		// An item that is already paused gets no repeated notification. Pausing a running item
		// only changes its state; the read loop in download() sees the change before its next
		// read, stops, and keeps the ".part" file.
		if (item != null && item.getState() != DownloadingItem.STATE_PAUSED) {
			item.setState(DownloadingItem.STATE_PAUSED);
			notifyStateChanged(item);
		}
	}

	public void resumeDownloading(String url) {
		final DownloadingItem item = find(url);
		// Only paused items can be resumed. The state becomes PENDING before the task is queued,
		// so a second resume call made before the worker starts finds the item not paused and does
		// nothing.
		if (item != null && item.getState() == DownloadingItem.STATE_PAUSED) {
			item.setState(DownloadingItem.STATE_PENDING);
			notifyStateChanged(item);
			sExecutor.execute(new Runnable() {
				@Override
				public void run() {
					// 排队期间被暂停的不再下载
					if (item.getState() == DownloadingItem.STATE_PENDING) {
						item.setState(DownloadingItem.STATE_DOWNLOADING);
						notifyStateChanged(item);
						download(item);
					}
				}
			});
		}
	}

	private static DownloadingItem find(String url) {
		synchronized (sDownloadings) {
			return sDownloadings.get(url);
		}
	}

	private static File fileOf(String url) {
		File dir = new File(Environment.getExternalStorageDirectory(), Common.Dirs.APP_ROOT + File.separator
				+ Common.Dirs.APP_APK_DIR);
		// The file name is the MD5 of the URL bytes plus ".apk", so the same URL always maps to
		// the same final file and the same ".part" file.
		return new File(dir, MD5.toMd5(url.getBytes()) + ".apk");
	}

	/**
	 * 从已下载部分（.part文件）继续，完成后改名为目标文件；暂停时停止读取，保留已下载部分
	 */
	private void download(final DownloadingItem item) {
		final File file = fileOf(item.getUrl());
		File part = new File(file.getPath() + ".part");
		file.getParentFile().mkdirs();
		// Bytes already on disk. This is 0 when no ".part" file exists, because File.length()
		// returns 0 for a missing file.
		long done = part.length();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(item.getUrl()).openConnection();
			conn.setRequestProperty("User-Agent", mAgent);
			if (done > 0) {
				// Requests only the remainder: with 3000 bytes saved, the header is "bytes=3000-".
				conn.setRequestProperty("Range", "bytes=" + done + "-");
			}
			int code = conn.getResponseCode();
			// Any status other than 200 or 206 pauses the item and reports that status as the
			// error code.
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				fail(item, code);
				return;
			}
			// A 200 means the server sent the whole file and ignored the range, so counting
			// restarts and the part file is overwritten below.
			if (code == HttpURLConnection.HTTP_OK) {
				done = 0;
			}
			long length = conn.getContentLength();
			// For a 206, the content length is only the remaining bytes: 3000 saved plus 7000
			// remaining gives a total of 10000. The total is -1 when the server sends no length.
			long total = length < 0 ? -1 : done + length;
			InputStream in = conn.getInputStream();
			// Appends only when resuming from a non-zero offset; otherwise the part file is
			// truncated.
			OutputStream out = new FileOutputStream(part, done > 0);
			try {
				byte[] buffer = new byte[8192];
				long reported = 0;
				int n;
				// The state is checked before each read, so a pause stops the loop within one
				// buffer of 8192 bytes.
				while (item.getState() == DownloadingItem.STATE_DOWNLOADING && (n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					done += n;
					long now = System.currentTimeMillis();
					// reported starts at 0, so the first chunk is always reported, and later
					// reports come at most every 500 ms. The last bytes may arrive without a
					// progress report before completion.
					if (now - reported >= 500) {
						reported = now;
						notifyProgress(item, new DownloadProgressData(done, total));
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// Paused while reading: the part file is kept for a later resume and nothing more is
			// reported.
			if (item.getState() != DownloadingItem.STATE_DOWNLOADING) {
				return;
			}
			// The rename happens only after the whole body has been read. If it fails, the item is
			// paused with code -1.
			if (!part.renameTo(file)) {
				fail(item, -1);
				return;
			}
			// Removed from the map before listeners hear of completion, so hasDownloading()
			// already returns false when onDownloadedAdded runs.
			synchronized (sDownloadings) {
				sDownloadings.remove(item.getUrl());
			}
			final DownloadedItem downloaded = new DownloadedItem(item.getUrl(), file);
			sHandler.post(new Runnable() {
				@Override
				public void run() {
					for (DownloadListener listener : sListeners) {
						listener.onDownloadedAdded(downloaded);
					}
				}
			});
		} catch (IOException e) {
			// Network and file errors pause the item with code -1 and keep the part file.
			fail(item, -1);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 出错的下载转为暂停，可再继续
	 */
	private static void fail(final DownloadingItem item, final int errorCode) {
		// Setting PAUSED lets resumeDownloading() start the item again. errorCode is the HTTP
		// status, or -1 for I/O and rename failures.
		item.setState(DownloadingItem.STATE_PAUSED);
		sHandler.post(new Runnable() {
			@Override
			public void run() {
				for (DownloadListener listener : sListeners) {
					listener.onDownloadingError(item, errorCode);
				}
			}
		});
	}

	private static void notifyStateChanged(final DownloadingItem item) {
		// Listeners receive the live item, so by the time the post runs, its state may already
		// have changed again.
		sHandler.post(new Runnable() {
			@Override
			public void run() {
				for (DownloadListener listener : sListeners) {
					listener.onDownloadingStateChanged(item);
				}
			}
		});
	}

	private static void notifyProgress(final DownloadingItem item, final DownloadProgressData progress) {
		sHandler.post(new Runnable() {
			@Override
			public void run() {
				for (DownloadListener listener : sListeners) {
					listener.onDownloadingProgressUpdate(item, progress);
				}
			}
		});
	}
}
