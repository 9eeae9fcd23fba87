/*
 * Shows a paged list of gifts for the user whose id arrives in the fragment arguments, posting the
 * server's giftmylist action for ten rows at a time. onActivityCreated sets up the loading and
 * empty wrapper, then obtainData asks for page 1 and attaches the pull-to-refresh listeners.
 * Pulling down reloads page 1 and replaces the rows; pulling up asks for the next page and appends
 * it. Each successful response fills giftInfos, and refreshAdapter then binds or notifies the
 * list's adapter. pageindex is shared between the gesture handlers and the response callbacks,
 * which step it back when an appending request fails.
 */
package com.cyridex.yewen.fragment.gift;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyridex.yewen.R;
import com.cyridex.yewen.UiHelper;
import com.cyridex.yewen.activity.gifts.GiftRankActivity;
import com.cyridex.yewen.adapter.AllGiftsAdapter;
import com.cyridex.yewen.data.ApiParams;
import com.cyridex.yewen.data.EntityUtils;
import com.cyridex.yewen.data.HttpUtils;
import com.cyridex.yewen.fragment.BaseFrgment;
import com.cyridex.yewen.model.GiftInfo;
import com.cyridex.yewen.model.ResponseInfo;
import com.cyridex.yewen.ui.PullToRefreshView;
import com.cyridex.yewen.utils.LogUtils;
import com.cyridex.yewen.widget.EmptyViewLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class AllGiftFragment  extends BaseFrgment  implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	
	private View mContentView;
	private EmptyViewLayout mEmptyViewLayout;
	private ListView charmRankGridView;
	private AllGiftsAdapter allGiftsAdapter;
	private PullToRefreshView pullToRefreshView;
	
	/**
	 * Rows behind the adapter. They are cleared only once a page-1 response succeeds, so a failed
	 * reload keeps the old rows on screen.
	 */
	private List<GiftInfo> giftInfos=new ArrayList<GiftInfo>();
	
	private String userid="";
	/**
	 * Last page asked for, starting at 1. onFooterRefresh raises it before sending, and the
	 * callbacks lower it again when that request fails.
	 */
	private int pageindex=1;
	private int pagecount=10;
	
	public static AllGiftFragment newInstance() {
		AllGiftFragment frament = new AllGiftFragment();
		
		return frament;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The caller must set arguments before the fragment is created, because newInstance sets
		// none. The user id read here is sent with every request.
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
		// initWidget must run first, because every response callback calls mEmptyViewLayout, which
		// stays null until initWidget creates it.
		initWidget();		
		obtainData();
	}

	private void initWidget(){
		mEmptyViewLayout = new EmptyViewLayout(getActivity(), mContentView);
		mEmptyViewLayout.setEmptyMessage("没有内容可供显示");
		mEmptyViewLayout.showLoading();	
		
	}
	
	private void obtainData(){
		// Resetting here makes refresh() start over at page 1, however many pages were loaded
		// before.
		pageindex=1;
		getAllGifts(userid, pageindex, pagecount,true);
		pullToRefreshView.setOnHeaderRefreshListener(this);
 		pullToRefreshView.setOnFooterRefreshListener(this);		 		
	}
	
		
	private void refreshAdapter(){
		mEmptyViewLayout.showContent();		
		// The adapter is made once, and only while the fragment is attached, since getActivity()
		// supplies its context. If the fragment is not attached, nothing is bound and the next
		// successful response tries again.
		if (allGiftsAdapter == null) {
			if (isAdded()) {
				allGiftsAdapter = new AllGiftsAdapter(getActivity(),giftInfos);				
				charmRankGridView.setAdapter(allGiftsAdapter);
			}
		} else {
			// a view made again (the page came back) gets the adapter anew
			if (charmRankGridView.getAdapter() != allGiftsAdapter) {
				charmRankGridView.setAdapter(allGiftsAdapter);
			}
			allGiftsAdapter.notifyDataSetChanged();
			// The empty state is checked only in this branch. For example, a first load that
			// returns zero rows creates the adapter and stays on the content view.
			if (allGiftsAdapter.isEmpty()) {
				mEmptyViewLayout.showEmpty();
			}
		}
	}

	/**
	 * Entry point for the host. It behaves like the first load: it restarts at page 1 and sets the
	 * same listeners again.
	 */
	public void refresh() {
		obtainData();
	}

	/**
	 * 获取所有礼物
	 * @param userid
	 * @param pageindex
	 * @param pagecount
	 * @param isClear
	 */
	private void getAllGifts(String userid, int pageindex, int pagecount,final boolean isClear) {
		// The parameters shadow the fields. Here pageindex is the page actually sent, and the
		// callbacks use it to step the field back.
		ApiParams params=new ApiParams().with("userid",userid).with("pageindex", String.valueOf(pageindex)).with("pagecount", String.valueOf(pagecount));
		HttpUtils.post("http://gift-service.example/yewen4s/service/android3", "giftmylist", params, new AsyncHttpResponseHandler() {			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Both completions run whichever gesture started the request, so neither indicator
				// is left spinning.
				pullToRefreshView.onFooterRefreshComplete();
				pullToRefreshView.onHeaderRefreshComplete();
				// HTTP success alone is not enough: the body carries its own result code, and only
				// CODE_SUCESS is treated as data.
				int msgCode=EntityUtils.getResCode(responseBody);	
				LogUtils.i("msgCode:"+msgCode);
				if (msgCode == ResponseInfo.CODE_SUCESS) {
					List<GiftInfo> giftInfo =(List<GiftInfo>) EntityUtils.analyzeDataToList(responseBody, new TypeToken<List<GiftInfo>>(){}.getType());
					if(isClear){
						giftInfos.clear();
					}					
					giftInfos.addAll(giftInfo);
					refreshAdapter();
					
				}else{										
					UiHelper.show(EntityUtils.getMsg(responseBody));
					// out of loading; a failed pull-up asks for the same page next time
					mEmptyViewLayout.showContent();
					if (!isClear) {
						// For example, a pull-up sends page 3 and gets an error code, so the field
						// drops to 2 and the next pull-up is raised to 3 again.
						AllGiftFragment.this.pageindex = pageindex - 1;
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,	byte[] responseBody, Throwable error) {
				pullToRefreshView.onFooterRefreshComplete();
				pullToRefreshView.onHeaderRefreshComplete();
				EntityUtils.exceptionCatch(error);
				mEmptyViewLayout.showContent();
				// A failed page-1 request (isClear true) leaves pageindex at 1 and keeps the old
				// rows.
				if (!isClear) {
					AllGiftFragment.this.pageindex = pageindex - 1;
				}
			}
		});
		
	}

	/* (non-Javadoc)
	 * @see com.cyridex.yewen.ui.PullToRefreshView.OnFooterRefreshListener#onFooterRefresh(com.cyridex.yewen.ui.PullToRefreshView)
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The pre-increment advances the page before the request, e.g. from 1 to 2 on the first
		// pull-up. It is rolled back when the request fails or returns a non-success code.
		getAllGifts(userid, ++pageindex, pagecount, false);	
		
	}

	/* (non-Javadoc)
	 * @see com.cyridex.yewen.ui.PullToRefreshView.OnHeaderRefreshListener#onHeaderRefresh(com.cyridex.yewen.ui.PullToRefreshView)
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Reset before sending, so a later pull-up continues from page 2.
		pageindex=1;
		getAllGifts(userid, pageindex, pagecount, true);
	}

}
