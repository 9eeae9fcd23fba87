/*
 * Starts a download-service connection when the fragment is created and, while that service
 * reports itself alive, logs the download events it sends; the screen only shows an inflated
 * layout. onCreate builds the DownloadSupport, whose state callback creates and registers a
 * listener on each alive report, and onDestroy unregisters the stored listener before the base
 * teardown. The view is inflated in onCreateView but handed to the base class only in
 * onActivityCreated, which then marks the content shown at once, since nothing is loaded.
 */
package com.cyridex.yewen.fragment.appcenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyridex.yewen.R;
import com.cyridex.yewen.fragment.BaseProgressFragment;
import com.cyridex.yewen.support.download.DownloadSupport;
import com.cyridex.yewen.support.download.modle.DownloadProgressData;
import com.cyridex.yewen.support.download.modle.DownloadRequest;
import com.cyridex.yewen.support.download.modle.DownloadedItem;
import com.cyridex.yewen.support.download.modle.DownloadingItem;
import com.cyridex.yewen.support.download.server.DownloadListener;
import com.cyridex.yewen.utils.LogUtils;

import java.util.List;

/**
 * Fragment that connects to the download service when created and, once that service is live, logs
 * each download event it reports, until it is destroyed.
 */
public class HotAppFragment extends BaseProgressFragment {
	private View mContentView;
	/**
	 * Created in onCreate, before any view exists; the state callback registers through it and
	 * onDestroy unregisters through it.
	 */
	DownloadSupport support;
	private DownloadListener mDownloadListener;

	public static HotAppFragment newInstance() {
		HotAppFragment frament = new HotAppFragment();
		return frament;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDownloader();
	}

	private void initDownloader() {
		support = new DownloadSupport(getActivity(), "YeWen",
				new DownloadSupport.OnServiceStateChangedListener() {
					
					@Override
					public void onServiceStateChanged(boolean alive) {
						// Only an alive report registers; a report of false does nothing.
						if(alive){
							// A fresh listener is made on each alive report and kept in the field
							// so onDestroy can unregister it.
							mDownloadListener = new DefaultDownloadListener();
							support.registerDownloadListener(mDownloadListener);
						}
					}
				});
	}

	@Override
	public void onDestroy() {
		// Unregisters the listener from the latest alive report; if no such report came, the field
		// is still null here.
		support.unregisterDownloadListener(mDownloadListener);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent and kept for later; onCreateView returns the base class's view,
		// and this one is handed over in onActivityCreated.
		mContentView = inflater.inflate(R.layout.fragment_app, null);
		return super
				.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(mContentView);
		obtainData();
	}

	/**
	 * Nothing is fetched, so the content is shown as soon as the activity is created.
	 */
	private void obtainData() {
		setContentShown(true);
	}

	/**
	 * Only logs: add failures at error level; single adds, state changes, deletes, progress and
	 * errors at info level; the list state change without its items. Batch deletes and every
	 * finished-download event are ignored.
	 */
	class DefaultDownloadListener implements DownloadListener{

		@Override
		public void onDownloadAddingFail(DownloadRequest request, int errorCode) {
			LogUtils.e("Init fail: " + errorCode);
		}

		@Override
		public void onDownloadingAdded(DownloadingItem download) {
			LogUtils.i("onDownloadingAdded(): " + download);

		}

		@Override
		public void onDownloadingStateChanged(DownloadingItem download) {
			LogUtils.i("onDownloadingStateChanged(): " + download);
		}

		@Override
		public void onDownloadingsStateChanged(List<DownloadingItem> downloads) {
			LogUtils.i("onDownloadingsStateChanged()");
		}

		@Override
		public void onDownloadingDeleted(DownloadingItem download) {
			LogUtils.i("onDownloadingDeleted(): " + download);
		}

		@Override
		public void onDownloadingsDeleted(List<DownloadingItem> downloads) {
		}

		@Override
		public void onDownloadingProgressUpdate(DownloadingItem download,
				DownloadProgressData progress) {
			LogUtils.i("onDownloadingProgressUpdate(): " + download+ "URL:"+download.getUrl()+"PROGRESS:"+progress);
		}

		@Override
		public void onDownloadingError(DownloadingItem download, int errorCode) {
			LogUtils.i("Downloading fail: " + errorCode);
		}

		@Override
		public void onDownloadedAdded(DownloadedItem download) {
		}

		@Override
		public void onDownloadedDeleted(DownloadedItem download) {
		}

		@Override
		public void onDownloadedsDeleted(List<DownloadedItem> downloads) {
		}
	}
}
