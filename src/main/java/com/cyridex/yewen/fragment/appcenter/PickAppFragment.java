/*
 * Shows a paged list of apps fetched from the app-store service, adding each page to one list that
 * backs a single adapter. onActivityCreated hands the inflated layout to the base class and
 * requests the first page; later pages come through refresh(). Both callbacks end in
 * refreshAdapter, which shows the content, builds the adapter on first use and, while the list is
 * still empty, switches to the empty view with its refresh action.
 */
package com.cyridex.yewen.fragment.appcenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyridex.yewen.R;
import com.cyridex.yewen.adapter.AppListAdapter;
import com.cyridex.yewen.data.ApiParams;
import com.cyridex.yewen.data.EntityUtils;
import com.cyridex.yewen.data.HttpUtils;
import com.cyridex.yewen.fragment.BaseProgressFragment;
import com.cyridex.yewen.model.ApkInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class PickAppFragment extends BaseProgressFragment {
	private View mContentView;
	private ListView mAppListView;
	/**
	 * Grows by one page per successful reply and is never cleared.
	 */
	private List<ApkInfo> mApkInfos = new ArrayList<ApkInfo>();
	private AppListAdapter mAppListAdapter;
	/**
	 * One-based index of the next page; obtainData sends the current value and then increments it,
	 * so the first call asks for page 1 and leaves 2.
	 */
	private int pageIndex = 1;
	/**
	 * Page size sent with every request.
	 */
	private int pageCount = 10;

	public static PickAppFragment newInstance() {
		PickAppFragment frament = new PickAppFragment();
		return frament;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.fragment_app, null);
		mAppListView = (ListView) mContentView.findViewById(R.id.app_lv_list);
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
	 * Each call fetches the next page and appends it to mApkInfos, so refresh() loads more rather
	 * than reloading. A failed request takes the index back.
	 */
	private void obtainData() {
		HttpUtils.post(
				"http://service.example/yewen4s/service/android",
				"appStore",
				new ApiParams().with("type", "1")
						.with("pageindex", String.valueOf(pageIndex++))
						.with("pagecount", String.valueOf(pageCount)),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// addAll below needs a non-null list, since ArrayList.addAll throws on
						// null.
						List<ApkInfo> apkInfos = (List<ApkInfo>) EntityUtils
								.analyzeDataToList(responseBody,
										new TypeToken<List<ApkInfo>>() {}.getType());

						mApkInfos.addAll(apkInfos);

						refreshAdapter();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// the page is asked for again, through the empty view's refresh
						pageIndex--;
						refreshAdapter();
					}
				});
	}

	private void refreshAdapter() {
		// the page may have gone before the reply
		if (!isAdded()) {
			return;
		}
		setContentShown(true);
		// Built once over mApkInfos; later calls only notify it of the grown list.
		if (mAppListAdapter == null) {
			mAppListAdapter = new AppListAdapter(getActivity(), mApkInfos);
			mAppListView.setAdapter(mAppListAdapter);
		}
		mAppListAdapter.notifyDataSetChanged();
		// Checked after every reply, so a failed first page leaves the empty view up with its
		// refresh hook.
		if (mAppListAdapter.getCount() <= 0) {
			setContentEmpty(true);
			setEmptyText("还没有应用");
			setEmptyRefresh();
		}
	}
	
	@Override
	public void refresh() {
		obtainData();
	}
}
