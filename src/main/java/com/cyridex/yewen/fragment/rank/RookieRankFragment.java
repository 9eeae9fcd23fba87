/*
 * Shows the rookie ranking as a paged grid. It uses "userorder" requests with type 2 and 18 rows
 * per page, and their results accumulate in userInfos. A page-1 reply clears the list before
 * adding. Pull-up asks for the next page, pull-down restarts at page 1, and refreshAdapter creates
 * the FansContributionAdapter once and later just notifies it. Cell or avatar taps open UserSpace
 * when the user id is non-empty.
 */
package com.cyridex.yewen.fragment.rank;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyridex.yewen.R;
import com.cyridex.yewen.UiHelper;
import com.cyridex.yewen.activity.main.UserSpace;
import com.cyridex.yewen.adapter.FansContributionAdapter;
import com.cyridex.yewen.data.ApiParams;
import com.cyridex.yewen.data.EntityUtils;
import com.cyridex.yewen.data.HttpUtils;
import com.cyridex.yewen.fragment.BaseFrgment;
import com.cyridex.yewen.model.ResponseInfo;
import com.cyridex.yewen.model.UserInfo;
import com.cyridex.yewen.ui.PullToRefreshView;
import com.cyridex.yewen.utils.StringUtils;
import com.cyridex.yewen.widget.EmptyViewLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 新人排行榜
 * 
 */
public class RookieRankFragment extends BaseFrgment implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener,
		AdapterView.OnItemClickListener {

	private View mContentView;

	private GridView rookieRankGridView;

	private ProgressBar m_progressBar;

	/**
	 * Rows shown by the grid: replies append here, a page-1 reply clears it first, and onItemClick
	 * reads it by position.
	 */
	private List<UserInfo> userInfos = new ArrayList<UserInfo>();
	private FansContributionAdapter fansContributionAdapter;

	private PullToRefreshView pullToRefreshView;

	private EmptyViewLayout mEmptyViewLayout;

	/**
	 * Sent as the "type" parameter of every request. pageindex is the last page requested and
	 * pagecount the page size.
	 */
	private int type = 2;

	private int pageindex = 1;

	private int pagecount = 18;

	public static RookieRankFragment newInstance() {
		RookieRankFragment frament = new RookieRankFragment();
		return frament;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.fragment_rank, null);
		rookieRankGridView = (GridView) mContentView
				.findViewById(R.id.rank_grid);
		pullToRefreshView = (PullToRefreshView) mContentView
				.findViewById(R.id.pullToRefreshView);
		m_progressBar = (ProgressBar) mContentView
				.findViewById(R.id.progressbar);
		return mContentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The empty-view layout must exist before obtainData sends the request, because the reply
		// switches its state.
		initWidget();
		obtainData();
	}

	private void initWidget() {
		mEmptyViewLayout = new EmptyViewLayout(getActivity(), mContentView);
		mEmptyViewLayout.setEmptyMessage("没有内容可供显示");
		mEmptyViewLayout.showLoading();
	}

	private void obtainData() {
		// Both callbacks hide this bar again and end the pull animations, so it never stays
		// visible after a reply or failure.
		m_progressBar.setVisibility(View.VISIBLE);
		getRank(type, pageindex, pagecount);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		rookieRankGridView.setOnItemClickListener(this);
	}

	/**
	 * Created once, on the first successful reply while attached; a detached fragment leaves the
	 * adapter null until a later reply. After that, each reply only notifies the adapter and shows
	 * the empty message when it has no rows.
	 */
	private void refreshAdapter() {
		mEmptyViewLayout.showContent();
		if (fansContributionAdapter == null) {
			if (isAdded()) {
				fansContributionAdapter = new FansContributionAdapter(
						getActivity(), userInfos);
				rookieRankGridView.setAdapter(fansContributionAdapter);
				fansContributionAdapter
						.setOnImageClickListener(new FansContributionAdapter.onImageClickListener() {

							@Override
							public void onClick(String userId) {
								Intent intent = new Intent(getActivity(),
										UserSpace.class);
								if (!StringUtils.isEmpty(userId)) {
									Bundle bundle = new Bundle();
									bundle.putString(UserSpace.VALUE_USER_ID,
											userId);
									intent.putExtras(bundle);
									startActivity(intent);
								}
							}
						});
			}
		} else {
			fansContributionAdapter.notifyDataSetChanged();
			if (fansContributionAdapter.isEmpty()) {
				mEmptyViewLayout.showEmpty();
			}
		}
	}

	/**
	 * 重新加载数据
	 */
	public void refresh() {
		// Re-requests whatever page pageindex holds and registers the listeners again; it does not
		// reset to page 1.
		obtainData();
	}

	/**
	 * The reply handler sees the pageindex parameter rather than the field. A page-1 request still
	 * clears the list even if a pull-up has advanced the field meanwhile.
	 */
	private void getRank(int type, int pageindex, int pagecount) {
		ApiParams params = new ApiParams().with("type", String.valueOf(type))
				.with("pageindex", String.valueOf(pageindex))
				.with("pagecount", String.valueOf(pagecount));
		HttpUtils.post("http://backend.example/app4s/service/android", "userorder", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						int msgCode = EntityUtils.getResCode(responseBody);
						pullToRefreshView.onFooterRefreshComplete();
						pullToRefreshView.onHeaderRefreshComplete();
						m_progressBar.setVisibility(View.GONE);
						if (msgCode == ResponseInfo.CODE_SUCESS) {
							List<UserInfo> fansInfo = (List<UserInfo>) EntityUtils
									.analyzeDataToList(
											responseBody,
											new TypeToken<List<UserInfo>>() {
											}.getType());
							// Only page 1 clears the list; any other page adds to the end, so a
							// second page of 18 starts at position 18.
							if (pageindex == 1) {
								userInfos.clear();
							}
							userInfos.addAll(fansInfo);
							refreshAdapter();
						} else {
							// A non-success code keeps the current rows and only toasts the server
							// message.
							UiHelper.show(EntityUtils.getMsg(responseBody));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						pullToRefreshView.onFooterRefreshComplete();
						pullToRefreshView.onHeaderRefreshComplete();
						m_progressBar.setVisibility(View.GONE);
						// Nothing in the list or the empty view changes on failure; the error goes
						// to EntityUtils.exceptionCatch.
						EntityUtils.exceptionCatch(error);
					}
				});

	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {

		// The increment happens before sending and is not undone on failure, so the next pull-up
		// asks for the page after this one.
		getRank(type, ++pageindex, pagecount);

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

		// Resetting here makes the reply clear userInfos before the new rows are added.
		pageindex = 1;
		getRank(type, pageindex, pagecount);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), UserSpace.class);
		// Works because the adapter was given this same list, so grid positions are list indices.
		String userId = userInfos.get(position).getUserid();
		if (!StringUtils.isEmpty(userId)) {
			Bundle bundle = new Bundle();
			bundle.putString(UserSpace.VALUE_USER_ID, userId);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
}
