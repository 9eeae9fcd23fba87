/*
 * Shows a paged grid of users ranked by the server's "userorder" action and opens a user's space
 * when a cell or avatar is tapped. onActivityCreated sets up the empty view and then calls
 * obtainData, which shows the progress bar, requests the current page and wires the pull and click
 * listeners. Each reply is merged into userInfos, the one list the adapter reads. Pulling the
 * header reloads from page 1, and pulling the footer asks for the next page.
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
import com.cyridex.yewen.utils.LogUtils;
import com.cyridex.yewen.utils.StringUtils;
import com.cyridex.yewen.widget.EmptyViewLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 财富榜
 */
public class WealthRankFragment extends BaseFrgment implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, AdapterView.OnItemClickListener {
	private GridView wealthRankGridView;
	private FansContributionAdapter fansContributionAdapter;
	/**
	 * The adapter is built over this same list, so the list is changed in place and the adapter is
	 * only notified, never rebuilt.
	 */
	private List<UserInfo> userInfos = new ArrayList<UserInfo>();
	private PullToRefreshView pullToRefreshView;
	private View mContentView;
	private EmptyViewLayout mEmptyViewLayout;
	private ProgressBar m_progressBar;
	/**
	 * Sent as the "type" parameter; it is never changed here, so every request asks for type 1.
	 */
	private int type = 1;
	/**
	 * One-based page number of the last page requested; the header pull resets it and the footer
	 * pull advances it.
	 */
	private int pageindex = 1;
	private int pagecount = 18;

	public static WealthRankFragment newInstance() {
		WealthRankFragment frament = new WealthRankFragment();
		return frament;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so the container's layout parameters are not applied to the
		// root view.
		mContentView = inflater.inflate(R.layout.fragment_rank, null);
		wealthRankGridView = (GridView) mContentView.findViewById(R.id.rank_grid);
		pullToRefreshView = (PullToRefreshView) mContentView.findViewById(R.id.pullToRefreshView);
		m_progressBar = (ProgressBar) mContentView.findViewById(R.id.progressbar);
		return mContentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initWidget();
		obtainData();
	}

	// 加载空布局
	private void initWidget() {
		mEmptyViewLayout = new EmptyViewLayout(getActivity(), mContentView);
		mEmptyViewLayout.setEmptyMessage("没有内容可供显示");
		mEmptyViewLayout.showLoading();
	}

	private void obtainData() {
		m_progressBar.setVisibility(View.VISIBLE);
		// The request starts before the listeners are attached, but its reply is delivered later
		// through the callback, so the listeners are in place by then.
		getRank(type, pageindex, pagecount);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		wealthRankGridView.setOnItemClickListener(this);
	}

	private void refreshAdapter() {
		mEmptyViewLayout.showContent();
		// The first successful reply creates the adapter, and later replies only notify it; the
		// empty check below runs only on those later replies.
		if (fansContributionAdapter == null) {
			// A reply can arrive after the fragment is detached, and getActivity() would then be
			// null, so no adapter is built.
			if (isAdded()) {
				fansContributionAdapter = new FansContributionAdapter(getActivity(), userInfos);
				wealthRankGridView.setAdapter(fansContributionAdapter);
				// 添加头像点击事件监听器
				fansContributionAdapter.setOnImageClickListener(new FansContributionAdapter.onImageClickListener() {
					@Override
					public void onClick(String userId) {
						Intent intent = new Intent(getActivity(), UserSpace.class);
						// An empty user id starts nothing.
						if (!StringUtils.isEmpty(userId)) {
							Bundle bundle = new Bundle();
							bundle.putString(UserSpace.VALUE_USER_ID, userId);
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
	 * Reuses the current pageindex without resetting it, and attaches the same listeners again.
	 */
	public void refresh() {
		obtainData();
	}

	private void getRank(int type, int pageindex, int pagecount) {
		ApiParams params = new ApiParams()
				.with("type", String.valueOf(type))
				.with("pageindex", String.valueOf(pageindex))
				.with("pagecount", String.valueOf(pagecount));
		HttpUtils.post("http://api.example/yewen4s/service/android", "userorder", params, new AsyncHttpResponseHandler() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Both indicators are ended whichever pull started the request, because one
				// handler serves both.
				pullToRefreshView.onFooterRefreshComplete();
				pullToRefreshView.onHeaderRefreshComplete();
				m_progressBar.setVisibility(View.GONE);
				int msgCode = EntityUtils.getResCode(responseBody);
				LogUtils.i("msgCode:" + msgCode);
				if (msgCode == ResponseInfo.CODE_SUCESS) {
					List<UserInfo> userInfo = (List<UserInfo>) EntityUtils.analyzeDataToList(responseBody, new TypeToken<List<UserInfo>>() {
					}.getType());
					// Pages accumulate here; page 1 replaces the list when it arrives, so the rows
					// shown during a refresh stay until then.
					if (pageindex == 1) {
						userInfos.clear();
					}
					userInfos.addAll(userInfo);
					refreshAdapter();
				} else {
					UiHelper.show(EntityUtils.getMsg(responseBody));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				pullToRefreshView.onFooterRefreshComplete();
				pullToRefreshView.onHeaderRefreshComplete();
				m_progressBar.setVisibility(View.GONE);
				EntityUtils.exceptionCatch(error);
			}
		});
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Pre-increment: after page 1 this sends 2 and keeps 2, so the next footer pull asks for
		// 3.
		getRank(type, ++pageindex, pagecount);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		pageindex = 1;
		getRank(type, pageindex, pagecount);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), UserSpace.class);
		// The position indexes userInfos directly because the adapter displays that list in the
		// same order.
		String userId = userInfos.get(position).getUserid();
		if (!StringUtils.isEmpty(userId)) {
			Bundle bundle = new Bundle();
			bundle.putString(UserSpace.VALUE_USER_ID, userId);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

}
