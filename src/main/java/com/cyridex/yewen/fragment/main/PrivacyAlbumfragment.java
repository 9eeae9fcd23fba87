/*
 * Loads another user's private album one page at a time and shows the photos in a grid. If the
 * server refuses access, it shows how close the viewer is to the intimacy level needed instead.
 * onActivityCreated reads the target user id from the host activity's intent, checks that the
 * viewer is logged in and sends the first request. Pulling down clears the list and reloads page
 * 1, and pulling up asks for the next page. Each successful page is appended to albumlist, which
 * the adapter shares, and tapping a photo hands that same list to the application before opening
 * the detail screen.
 */
package com.cyridex.yewen.fragment.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyridex.yewen.AccountManager;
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
import com.cyridex.yewen.model.Privateinfo;
import com.cyridex.yewen.model.ResponseInfo;
import com.cyridex.yewen.ui.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as both pull listeners, so one fragment drives the header and the footer refresh of the
 * same view.
 */
public class PrivacyAlbumfragment extends BaseFrgment implements PullToRefreshView.OnHeaderRefreshListener, com.cyridex.yewen.ui.PullToRefreshView.OnFooterRefreshListener {
	private View PrivacyView;
	GridView gravity;
	LinearLayout hide;
	PullToRefreshView mPullToRefreshView;
	Albumadapter_ta adapter;
	TextView introduction,relationship,bar_text;
	/**
	 * The adapter is built on this same list object, so adding or clearing here followed by
	 * notifyDataSetChanged is what updates the grid.
	 */
	List<Pictrue> albumlist = new ArrayList<Pictrue>();
	ProgressBar m_progressBar;
    SeekBar seekbar;
	LinearLayout empty;
	TextView xinxi;
	Button shuaxin;
	String userid;
	Bundle bundle;
	boolean reletion = true;
	String selfid;
	/**
	 * A 1-based page number sent as pageindex. The footer pull raises it, the header pull resets
	 * it to 1, and a failed later page lowers it again.
	 */
	private int pageIndex = 1;
	 @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 PrivacyView = inflater.inflate(R.layout.fragment_ordinarys, null);
		 gravity = (GridView)PrivacyView.findViewById(R.id.ordinary_list);
		 hide = (LinearLayout)PrivacyView.findViewById(R.id.hide);
		 mPullToRefreshView = (PullToRefreshView)PrivacyView.findViewById(R.id.refreshView); 
		 introduction = (TextView)PrivacyView.findViewById(R.id.introduction);
		 relationship = (TextView)PrivacyView.findViewById(R.id.relationship);
		 bar_text = (TextView)PrivacyView.findViewById(R.id.bar_text);
		 seekbar = (SeekBar)PrivacyView.findViewById(R.id.seekBar);
	     seekbar.setOnSeekBarChangeListener(seekbarListener);
		 m_progressBar = (ProgressBar)PrivacyView.findViewById(R.id.progressbar);
		 shuaxin = (Button)PrivacyView.findViewById(R.id.shuaxin);
		 shuaxin.setVisibility(View.GONE);
		 empty = (LinearLayout)PrivacyView.findViewById(R.id.empty);
		 xinxi = (TextView)PrivacyView.findViewById(R.id.xinxi);
		 mPullToRefreshView.setOnHeaderRefreshListener(this);
		 mPullToRefreshView.setOnFooterRefreshListener(this);
		 // The adapter is only created while the fragment is attached, which is why refreshAdapter
		 // checks it for null.
		 if (isAdded()) {
			adapter = new Albumadapter_ta(getActivity(), albumlist);
			gravity.setAdapter(adapter);
			adapter.setOnImageClickListener(new Albumadapter_ta.onImageClickListener() {

				@Override
				public void onClick(int position) {	
					// The detail screen receives the live list through the application singleton
					// and the tapped index through the "i" extra.
					YeWenApplication.getInstance().setAlbumlist(albumlist);
					Intent intent = new Intent();
					intent.putExtra("i", position);
					intent.setClass(getActivity(), PictureDetailFragmentActivity.class);
					startActivity(intent);
				}
			});
		}		   
		 return PrivacyView;
	}
	 
	 @Override
	public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// The host activity must start this screen with extras that carry the target user id,
			// because getString is called on the bundle directly.
			bundle =  getActivity().getIntent().getExtras();
			userid = bundle.getString(AlbumTA_activity.VALUE_USER_ID);
			// If the viewer is not logged in, the login screen is shown and no request is sent or
			// listener set.
			if (!AccountManager.getAccountManager().isValideUserAndShowLogin(AccountManager.getAccountManager().getUserId())) {
				UiHelper.showLogin(getActivity());
			} else {
			selfid	= AccountManager.getAccountManager().getUserId();
			obtainData();
			shuaxin.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					obtainData();
					// Retrying shows the spinner and hides the empty panel until the response
					// arrives.
					m_progressBar.setVisibility(View.VISIBLE);
					empty.setVisibility(View.GONE);
				}
			});
			gravity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View convertView,
						int postion, long arg3) {
					YeWenApplication.getInstance().setAlbumlist(albumlist);
					Intent intent = new Intent();
					intent.putExtra("i", postion);
					intent.setClass(getActivity(), PictureDetailFragmentActivity.class);
					startActivity(intent);
				}
			});
			}
		 }
	 private void obtainData() {
			// Sends the target user, the page number, the page size of 15 and the viewer's own id,
			// and the callbacks below update the views directly.
			HttpUtils.post("http://api.example/app/service/android", "pictureprivacy", 
					new ApiParams().with("userid", userid).with("pageindex", pageIndex+"")
					.with("pagecount", pagecount+"").with("selfid", selfid),
					 new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
							m_progressBar.setVisibility(View.GONE);
							empty.setVisibility(View.GONE);
							mPullToRefreshView.setVisibility(View.VISIBLE);
							// Both pull indicators are completed because either kind of pull may
							// have started this request.
							mPullToRefreshView.onFooterRefreshComplete();
							mPullToRefreshView.onHeaderRefreshComplete();
							// The result code picks the body shape: on success it holds a photo
							// list, on error it holds access info for a locked album.
							int msgCode = EntityUtils.getResCode(responseBody);
							if (msgCode == ResponseInfo.CODE_SUCESS) {
								List<Pictrue> list = (List<Pictrue>)EntityUtils.analyzeDataToList(responseBody, new TypeToken<List<Pictrue>>(){}.getType());
								// An empty first page shows the empty panel with its message,
								// while an empty later page leaves the grid as it is.
								if(list.size() > 0 ){
								refreshAdapter(list);
								}else {
									if (pageIndex <= 1) {
										empty.setVisibility(View.VISIBLE);
										mPullToRefreshView.setVisibility(View.GONE);
										xinxi.setText("Ta还没有上传任何隐私照片");	
									}									
								} 							
							}else if (msgCode == ResponseInfo.CODE_ERROR) {
								// A locked album hides the grid and shows the hide panel filled
								// from the first info entry only.
								mPullToRefreshView.setVisibility(View.GONE);
								hide.setVisibility(View.VISIBLE);
								List<Privateinfo> listinfo = (List<Privateinfo>)EntityUtils.analyzeDataToList(responseBody, new TypeToken<List<Privateinfo>>(){}.getType());
								if (listinfo.size() > 0) {
									if (!TextUtils.isEmpty(listinfo.get(0).getCurintimacy())) {
										relationship.setText(listinfo.get(0).getCurintimacy());
									}								
									// With a current value of 1500 and a total of 3000 the text
									// reads "1500/3000"; from 2000 upward a fixed message replaces
									// the ratio.
									if (listinfo.get(0).getCurintimacynum() >= 2000) {
										bar_text.setText("您和Ta的关系当前已达到亲密");
									}else {
									bar_text.setText(listinfo.get(0).getCurintimacynum()+"/"+listinfo.get(0).getTotalintimacynum());
									}
									// The maximum is set before the progress because SeekBar
									// clamps progress to the current maximum, which defaults to
									// 100.
									seekbar.setMax(listinfo.get(0).getTotalintimacynum());
									seekbar.setProgress(listinfo.get(0).getCurintimacynum());
									String infoString = "TA设置了关系达到" +listinfo.get(0).getNeedintimacy()+"后可以查看TA隐私的信息";
									SpannableString spanableInfo = new SpannableString(infoString);
									// The fixed prefix before the needed value is nine characters
									// long, so indexes 9 to 11 color the first two characters of
									// that value.
									int start = 9;
									int end = 11;
									spanableInfo.setSpan(new ForegroundColorSpan(Color.parseColor("#EA4C87")),
											start, end,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
									introduction.setText(spanableInfo);
								}															
							}									
						}

						@Override
						public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
							// A failure after the first page keeps the photos already shown, and the
							// next pull asks for the failed page again.
							if (pageIndex <= 1) {
								empty.setVisibility(View.VISIBLE);
								mPullToRefreshView.setVisibility(View.GONE);		
							} else {
								--pageIndex;
							}
							m_progressBar.setVisibility(View.GONE);
							mPullToRefreshView.onFooterRefreshComplete();
			                mPullToRefreshView.onHeaderRefreshComplete();
						}   
					  });
	 }
	 private void refreshAdapter(List<Pictrue> tempuserList) {
			// A null or empty page is a no-op, so nothing is appended and no redraw happens.
			if (tempuserList == null || tempuserList.size() == 0) {
				return;

			} 
			for (Pictrue user : tempuserList) {
				albumlist.add(user);
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

	 @Override
	public void onFooterRefresh(PullToRefreshView view) {
			++pageIndex;
			obtainData();
		}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Clears the shown photos first so the reloaded page 1 is not appended after the old
		// pages; zeroing and then incrementing leaves pageIndex at 1.
		albumlist.clear();
		adapter.notifyDataSetChanged();
		pageIndex = 0;
		++pageIndex;
		obtainData();
	}

	/**
	 * The page size sent as pagecount on every request.
	 */
	private final int pagecount = 15;
	// Keeps the seek bar read-only by reverting any change the user makes
	private SeekBar.OnSeekBarChangeListener seekbarListener = new SeekBar.OnSeekBarChangeListener() {
		// The progress captured when a touch starts, used as the value to snap back to.
		int currentProgress;

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			currentProgress = seekBar.getProgress();
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (fromUser) {
				// Only changes made by the user are reverted; the setProgress calls in onSuccess
				// report fromUser as false, so they stick.
				seekBar.setProgress(currentProgress);

			}

		}
	};

}
