/*
 * Shows another user's album as a read-only paged grid of 15 pictures per page: every tap opens
 * the full-screen viewer over medallist, and there is no placeholder or upload entry. obtainData
 * fetches page pageIndex and refreshAdapter appends it. A pull-down clears the list and starts
 * again at page 1, and a pull-up fetches the next page. When the first page is empty or fails, the
 * empty panel with its retry button is shown.
 */
package com.cyridex.yewen.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyridex.yewen.R;
import com.cyridex.yewen.UiHelper;
import com.cyridex.yewen.YeWenApplication;
import com.cyridex.yewen.activity.main.AlbumTA_activity;
import com.cyridex.yewen.activity.main.PictureDetailFragmentActivity;
import com.cyridex.yewen.adapter.Albumadapter_ta;
import com.cyridex.yewen.data.ApiParams;
import com.cyridex.yewen.data.EntityUtils;
import com.cyridex.yewen.data.HttpUtils;
import com.cyridex.yewen.fragment.BaseFrgment;
import com.cyridex.yewen.model.Pictrue;
import com.cyridex.yewen.model.ResponseInfo;
import com.cyridex.yewen.ui.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class Ordinary_personalbum_fragment extends BaseFrgment implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	Albumadapter_ta adapter;
	GridView gravity;
	List<Pictrue> medallist = new ArrayList<Pictrue>();
	PullToRefreshView mPullToRefreshView;
	private View OrdinaryPersonView;
	/**
	 * 1-based page number; footer pulls raise it before fetching and header pulls reset it to 1.
	 */
	private int pageIndex = 1;
	private final int pagecount = 15;
	ProgressBar m_progressBar;
	Bundle bundle;
	String userid = "";
	LinearLayout empty;
	Button shuaxin;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		OrdinaryPersonView = inflater.inflate(R.layout.fragment_ordinarys,
				null);
		gravity = (GridView) OrdinaryPersonView.findViewById(R.id.ordinary_list);
		mPullToRefreshView = (PullToRefreshView) OrdinaryPersonView.findViewById(R.id.refreshView);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		m_progressBar = (ProgressBar) OrdinaryPersonView
				.findViewById(R.id.progressbar);
		shuaxin = (Button) OrdinaryPersonView.findViewById(R.id.shuaxin);
		empty = (LinearLayout) OrdinaryPersonView.findViewById(R.id.empty);
		if (isAdded()) {
			// With no placeholder, adapter positions equal medallist indexes, so a position can be
			// passed straight to the viewer as its start index.
			adapter = new Albumadapter_ta(getActivity(),
					medallist);
			gravity.setAdapter(adapter);
			adapter.setOnImageClickListener(new Albumadapter_ta.onImageClickListener() {

				@Override
				public void onClick(int position) {

					// The viewer reads pictures from the application object, so medallist is
					// stored there before the viewer starts.
					YeWenApplication.getInstance().setAlbumlist(medallist);
					Intent intent = new Intent();
					intent.putExtra("i", position);
					intent.setClass(getActivity(),
							PictureDetailFragmentActivity.class);
					startActivity(intent);

				}
			});
		}
		return OrdinaryPersonView;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		bundle = getActivity().getIntent().getExtras();
		 // userid must be read from the intent before obtainData, because the request sends it.
		 userid = bundle.getString(AlbumTA_activity.VALUE_USER_ID);
		obtainData();
		// Retry fetches the current page again and shows the spinner in place of the empty panel.
		shuaxin.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						obtainData();
						m_progressBar.setVisibility(View.VISIBLE);
						empty.setVisibility(View.GONE);
					}
				});
		gravity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {

						YeWenApplication.getInstance().setAlbumlist(medallist);
						Intent intent = new Intent();
						intent.putExtra("i", arg2);
						intent.setClass(getActivity(),
								PictureDetailFragmentActivity.class);
						startActivity(intent);
					}
				});
	}

	private void obtainData() {

		HttpUtils.post("http://api.example/yewen4s/service/android3", "getalbumbyuserid",
				new ApiParams().with("userid", userid).
						with("pageindex", pageIndex + "").
						with("pagecount", pagecount + ""),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						m_progressBar.setVisibility(View.GONE);
						mPullToRefreshView.setVisibility(View.VISIBLE);
						// Both indicators are finished on every reply, since the same request
						// serves the initial load, retry and both pull directions.
						mPullToRefreshView.onFooterRefreshComplete();
						mPullToRefreshView.onHeaderRefreshComplete();
						int msgCode = EntityUtils.getResCode(responseBody);
						if (msgCode == ResponseInfo.CODE_SUCESS) {
							List<Pictrue> list = (List<Pictrue>) EntityUtils
									.analyzeDataToList(
											responseBody,
											new TypeToken<List<Pictrue>>() {
											}.getType());
							// An empty page counts as an empty album only on page 1, where the
							// grid is hidden; an empty later page leaves the grid as it is.
							if (list.size() > 0) {
								refreshAdapter(list);
							} else if (pageIndex <= 1) {
								empty.setVisibility(View.VISIBLE);
								mPullToRefreshView.setVisibility(View.GONE);
							}
						} else {
							UiHelper.show(EntityUtils.getMsg(responseBody));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						m_progressBar.setVisibility(View.GONE);
						// A failure after the first page keeps the photos shown, and the next
						// pull asks for the failed page again.
						if (pageIndex <= 1) {
							empty.setVisibility(View.VISIBLE);
						} else {
							pageIndex--;
						}
						mPullToRefreshView.onFooterRefreshComplete();
						mPullToRefreshView.onHeaderRefreshComplete();
					}
				});

	}

	/**
	 * Appends in server order to the list the adapter shows; null or empty input returns without
	 * notifying.
	 */
	private void refreshAdapter(List<Pictrue> tempuserList) {
		if (tempuserList == null || tempuserList.size() == 0) {
			return;
		} else {
			for (Pictrue user : tempuserList) {
				medallist.add(user);
			}
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		pageIndex++;
		obtainData();

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Clears and notifies before the fetch so the old pictures disappear at once, then
		// requests page 1.
		medallist.clear();
		adapter.notifyDataSetChanged();
		pageIndex = 0;
		pageIndex++;
		obtainData();
	}
}
