/*
 * Shows a paged list of UserInfo rows that the server's giftuserorder action returns for the user
 * id in the fragment arguments, ten rows per request. onActivityCreated builds the loading and
 * empty wrapper, then obtainData asks for page 1 and attaches the pull and item-click listeners.
 * Pulling down replaces the rows with page 1, and pulling up appends the next page. pageindex is
 * shared by the gesture handlers and the response callbacks, which step it back when an appending
 * request fails. Tapping a row with a user id opens UserSpace for that user and finishes the host
 * activity.
 */
package com.cyridex.yewen.fragment.gift;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyridex.yewen.R;
import com.cyridex.yewen.UiHelper;
import com.cyridex.yewen.activity.gifts.GiftRankActivity;
import com.cyridex.yewen.activity.main.UserSpace;
import com.cyridex.yewen.adapter.RankGiftsAdapter;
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

public class GiftRankFragment extends BaseFrgment  implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener,AdapterView.OnItemClickListener {
	
	private View mContentView;
	private EmptyViewLayout mEmptyViewLayout;
	private ListView charmRankGridView;
	private RankGiftsAdapter fansContributionAdapter;
	private PullToRefreshView pullToRefreshView;
	
	/**
	 * Rows behind fansContributionAdapter. They are cleared only once a page-1 response succeeds,
	 * so a failed reload keeps the previous ranking.
	 */
	private List<UserInfo> userInfos=new ArrayList<UserInfo>();
	
	private String userid="";
	/**
	 * Last page asked for, starting at 1. onFooterRefresh raises it before the request, and a
	 * failed append lowers it again.
	 */
	private int pageindex=1;
	private int pagecount=10;
	
	public static GiftRankFragment newInstance() {
		GiftRankFragment frament = new GiftRankFragment();
		
		return frament;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The caller must set arguments before the fragment is created, because newInstance sets
		// none. The id read here is posted as userid with every page.
		userid=this.getArguments().getString(GiftRankActivity.VALUE_SUER_ID);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView =inflater.inflate(R.layout.fragment_gifts,null);	
		charmRankGridView=(ListView) mContentView.findViewById(R.id.rank_grid);
		pullToRefreshView=(PullToRefreshView) mContentView.findViewById(R.id.pullToRefreshView);		
		return mContentView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
		// This must run before obtainData's request returns, because both callbacks call
		// mEmptyViewLayout, which is null until this runs.
		initWidget();		
		obtainData();
	}

	private void initWidget(){
		mEmptyViewLayout = new EmptyViewLayout(getActivity(), mContentView);
		mEmptyViewLayout.setEmptyMessage("没有内容可供显示");
		mEmptyViewLayout.showLoading();	
		
	}
	
	private void obtainData(){
		pageindex=1;
		getGiftRank(userid, pageindex,pagecount,true);
		pullToRefreshView.setOnHeaderRefreshListener(this);
 		pullToRefreshView.setOnFooterRefreshListener(this);		 		
 		// Taps can only reach rows that exist, and rows exist only after refreshAdapter has bound
 		// fansContributionAdapter, which onItemClick reads from.
 		charmRankGridView.setOnItemClickListener(this);
	}
	
		
	private void refreshAdapter(){
		mEmptyViewLayout.showContent();		
		// The adapter is created once, and only while isAdded(), since getActivity() supplies its
		// context. If the fragment is detached, the next successful response tries again.
		if (fansContributionAdapter == null) {
			if (isAdded()) {
				fansContributionAdapter = new RankGiftsAdapter(getActivity(),userInfos);				
				charmRankGridView.setAdapter(fansContributionAdapter);
			}
		} else {
			// a view made again (the page came back) gets the adapter anew
			if (charmRankGridView.getAdapter() != fansContributionAdapter) {
				charmRankGridView.setAdapter(fansContributionAdapter);
			}
			fansContributionAdapter.notifyDataSetChanged();
			// The empty state is checked only in this branch, so a first response of zero rows
			// creates the adapter and leaves the content view showing.
			if (fansContributionAdapter.isEmpty()) {
				mEmptyViewLayout.showEmpty();
			}
		}
	}

	/**
	 * Entry point for the host. It reloads from page 1 and sets the same three listeners again.
	 */
	public void refresh() {
		obtainData();
	}

	/**
	 * 获取送礼用户排行
	 * @param userid
	 * @param pageindex
	 * @param pagecount
	 * @param isClear
	 */
	private void getGiftRank(String userid, int pageindex, int pagecount,final boolean isClear) {
		// The parameters shadow the fields. The pageindex passed in is the page sent, and the
		// callbacks use it to step the field back.
		ApiParams params=new ApiParams().with("userid",userid).with("pageindex", String.valueOf(pageindex)).with("pagecount", String.valueOf(pagecount));
		HttpUtils.post("http://gift-service.example/yewen4s/service/android3", "giftuserorder", params, new AsyncHttpResponseHandler() {			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Both indicators are completed whichever gesture started the request.
				pullToRefreshView.onFooterRefreshComplete();
				pullToRefreshView.onHeaderRefreshComplete();
				// The server's own result code, read from the body, decides between data and an
				// error message.
				int msgCode=EntityUtils.getResCode(responseBody);	
				if (msgCode == ResponseInfo.CODE_SUCESS) {
					List<UserInfo> fansInfo =(List<UserInfo>) EntityUtils.analyzeDataToList(responseBody, new TypeToken<List<UserInfo>>(){}.getType());
					if(isClear){
						userInfos.clear();
					}					
					userInfos.addAll(fansInfo);
					refreshAdapter();
					
				}else{										
					UiHelper.show(EntityUtils.getMsg(responseBody));
					// out of loading; a failed pull-up asks for the same page next time
					mEmptyViewLayout.showContent();
					if (!isClear) {
						// For example, a pull-up that sent page 4 and got an error code sets the
						// field to 3, so the next pull-up asks for 4 again.
						GiftRankFragment.this.pageindex = pageindex - 1;
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,	byte[] responseBody, Throwable error) {
				pullToRefreshView.onFooterRefreshComplete();
				pullToRefreshView.onHeaderRefreshComplete();
				EntityUtils.exceptionCatch(error);
				mEmptyViewLayout.showContent();
				// A failed page-1 request (isClear true) leaves pageindex at 1 and the old rows in
				// place.
				if (!isClear) {
					GiftRankFragment.this.pageindex = pageindex - 1;
				}
			}
		});
		
	}

	/* (non-Javadoc)
	 * @see com.cyridex.yewen.ui.PullToRefreshView.OnFooterRefreshListener#onFooterRefresh(com.cyridex.yewen.ui.PullToRefreshView)
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The page advances before the request, e.g. 1 to 2. It is undone if the request fails or
		// the response code is not success.
		getGiftRank(userid, ++pageindex, pagecount, false);
		
	}

	/* (non-Javadoc)
	 * @see com.cyridex.yewen.ui.PullToRefreshView.OnHeaderRefreshListener#onHeaderRefresh(com.cyridex.yewen.ui.PullToRefreshView)
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Reset before the request, so the next pull-up asks for page 2.
		pageindex=1;
		getGiftRank(userid, pageindex,pagecount,true);
	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes the adapter's rows, which were built from userInfos.
		UserInfo info=(UserInfo) fansContributionAdapter.getItem(position);
		// This local userid shadows the field, so it is the tapped row's id, not the id this
		// fragment loads rows for.
		String userid=info.getUserid();
		// A row whose id StringUtils.isEmpty treats as empty makes the tap do nothing.
		if(!StringUtils.isEmpty(userid)){
			Intent intent=new Intent(getActivity(), UserSpace.class);
			Bundle bundle=new Bundle();
			bundle.putString(UserSpace.VALUE_USER_ID, userid);
			intent.putExtras(bundle);
			startActivity(intent);
			// After starting UserSpace, the host activity is finished, so this list is closed as
			// the other screen opens.
			getActivity().finish();
		}
		
	}
		 

}
