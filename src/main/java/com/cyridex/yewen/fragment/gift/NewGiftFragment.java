/*
 * Shows a paged list of GiftRecord rows that the server's giftnewlist action returns for the user
 * id in the fragment arguments, ten rows per request. onActivityCreated sets up the loading and
 * empty wrapper, then obtainData asks for page 1 and attaches the pull-to-refresh listeners.
 * Pulling down replaces the rows with page 1, and pulling up appends the next page. pageindex is
 * shared between the gesture handlers and the response callbacks, which step it back when an
 * append fails. A head click reported by the adapter opens UserSpace for that user. parseJsonMulti
 * reads a beanlist JSON text by hand into GiftRecord rows.
 */
package com.cyridex.yewen.fragment.gift;

import android.content.Intent;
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
import com.cyridex.yewen.activity.main.UserSpace;
import com.cyridex.yewen.adapter.NewGiftsAdapter;
import com.cyridex.yewen.data.ApiParams;
import com.cyridex.yewen.data.EntityUtils;
import com.cyridex.yewen.data.HttpUtils;
import com.cyridex.yewen.fragment.BaseFrgment;
import com.cyridex.yewen.model.GiftRecord;
import com.cyridex.yewen.model.ResponseInfo;
import com.cyridex.yewen.model.Sender;
import com.cyridex.yewen.ui.PullToRefreshView;
import com.cyridex.yewen.utils.LogUtils;
import com.cyridex.yewen.utils.StringUtils;
import com.cyridex.yewen.widget.EmptyViewLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewGiftFragment  extends BaseFrgment  implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	
	private View mContentView;
	private EmptyViewLayout mEmptyViewLayout;
	private ListView charmRankGridView;
	private NewGiftsAdapter newGiftsAdapter;
	private PullToRefreshView pullToRefreshView;
	
	/**
	 * Rows behind newGiftsAdapter. Responses clear it only when a page-1 request succeeds;
	 * parseJsonMulti only appends to it.
	 */
	private List<GiftRecord> giftRecords=new ArrayList<GiftRecord>();
	
	private String userid="";
	/**
	 * Last page asked for, starting at 1. onFooterRefresh raises it before sending, and a failed
	 * append lowers it again.
	 */
	private int pageindex=1;
	private int pagecount=10;
	
	public static NewGiftFragment newInstance() {
		NewGiftFragment frament = new NewGiftFragment();
		
		return frament;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The caller must set arguments before the fragment is created, because newInstance sets
		// none. The id read here is posted with every page.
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
		// initWidget must run first, because the response callbacks call mEmptyViewLayout, which
		// is null until it runs.
		initWidget();		
		obtainData();
	}

	private void initWidget(){
		mEmptyViewLayout = new EmptyViewLayout(getActivity(), mContentView);
		mEmptyViewLayout.setEmptyMessage("没有内容可供显示");
		mEmptyViewLayout.showLoading();	
		
	}
	
	private void obtainData(){
		// Resetting here makes refresh() start over at page 1.
		pageindex=1;
		getNewGift(userid, pageindex,pagecount,true);
		pullToRefreshView.setOnHeaderRefreshListener(this);
 		pullToRefreshView.setOnFooterRefreshListener(this);		 		
	}
	
		
	private void refreshAdapter(){
		mEmptyViewLayout.showContent();		
		if (newGiftsAdapter == null) {
			// The adapter is made once, and only while attached, since getActivity() supplies its
			// context. If the fragment is detached, the next successful response tries again.
			if (isAdded()) {
				newGiftsAdapter = new NewGiftsAdapter(getActivity(),giftRecords);				
				charmRankGridView.setAdapter(newGiftsAdapter);
				if(newGiftsAdapter!=null){
					// The head listener is registered only when the adapter is first created.
					// Because later loads reuse that adapter, they keep this listener.
					newGiftsAdapter.setonHeadClickListener(new NewGiftsAdapter.onHeadClickListener() {						
						@Override
						public void onHeadClick(String userid) {
							// The adapter hands over a user id. An id that StringUtils.isEmpty
							// treats as empty makes the click do nothing.
							if(!StringUtils.isEmpty(userid)){
								Intent intent=new Intent(getActivity(), UserSpace.class);
								Bundle bundle=new Bundle();
								bundle.putString(UserSpace.VALUE_USER_ID, userid);
								intent.putExtras(bundle);
								startActivity(intent);
								// After starting UserSpace, the host activity is finished, so this
								// list closes as that screen opens.
								getActivity().finish();
							}
						}
					});
				}								
			}
		} else {
			// The adapter shares giftRecords, so appending to that list and notifying is enough to
			// show a new page. A view made again (the page came back) gets the adapter anew.
			if (charmRankGridView.getAdapter() != newGiftsAdapter) {
				charmRankGridView.setAdapter(newGiftsAdapter);
			}
			newGiftsAdapter.notifyDataSetChanged();
			// The empty state is checked only in this branch, so a first response of zero rows
			// creates the adapter and leaves the content view showing.
			if (newGiftsAdapter.isEmpty()) {
				mEmptyViewLayout.showEmpty();
			}
		}
	}

	/**
	 * Entry point for the host. It reloads from page 1 and sets the same listeners again.
	 */
	public void refresh() {
		obtainData();
	}

	/**
	 * 用户最近获得的礼物
	 * @param userid
	 * @param pageindex
	 * @param pagecount
	 * @param isClear
	 */
	private void getNewGift(String userid, int pageindex, int pagecount,final boolean isClear) {
		// The parameters shadow the fields. The pageindex passed in is the page sent, and the
		// callbacks use it to step the field back.
		ApiParams params=new ApiParams().with("userid",userid).with("pageindex", String.valueOf(pageindex)).with("pagecount", String.valueOf(pagecount));
		HttpUtils.post("http://gift-service.example/yewen4s/service/android3", "giftnewlist", params, new AsyncHttpResponseHandler() {			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Both indicators are completed whichever gesture started the request.
				pullToRefreshView.onFooterRefreshComplete();
				pullToRefreshView.onHeaderRefreshComplete();
				// The body carries its own result code; only CODE_SUCESS leads to parsing the
				// rows.
				int msgCode=EntityUtils.getResCode(responseBody);	
				LogUtils.i("msgCode:"+msgCode);
				if (msgCode == ResponseInfo.CODE_SUCESS) {
					List<GiftRecord> records =(List<GiftRecord>) EntityUtils.analyzeDataToList(responseBody, new TypeToken<List<GiftRecord>>(){}.getType());
					if(isClear){
						giftRecords.clear();
					}					
					giftRecords.addAll(records);
					refreshAdapter();
					
				}else{										
					UiHelper.show(EntityUtils.getMsg(responseBody));
					// out of loading; a failed pull-up asks for the same page next time
					mEmptyViewLayout.showContent();
					if (!isClear) {
						// For example, a pull-up that sent page 2 and got an error code sets the
						// field back to 1, so the next pull-up is raised to 2 again.
						NewGiftFragment.this.pageindex = pageindex - 1;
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
					NewGiftFragment.this.pageindex = pageindex - 1;
				}
			}
		});
		
	}

	/* (non-Javadoc)
	 * @see com.cyridex.yewen.ui.PullToRefreshView.OnFooterRefreshListener#onFooterRefresh(com.cyridex.yewen.ui.PullToRefreshView)
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The page advances before the request, 1 to 2 on the first pull-up; a failure or a
		// non-success code undoes it.
		getNewGift(userid, ++pageindex, pagecount, false);	
		
	}

	/* (non-Javadoc)
	 * @see com.cyridex.yewen.ui.PullToRefreshView.OnHeaderRefreshListener#onHeaderRefresh(com.cyridex.yewen.ui.PullToRefreshView)
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Reset before sending, so a later pull-up continues from page 2.
		pageindex=1;
		getNewGift(userid, pageindex, pagecount, true);
	}
	
	// 解析礼物记录列表 json
	private void parseJsonMulti(String strResult) {
		try {
			// strResult must be a JSON object holding a beanlist array. Otherwise JSONException is
			// thrown here and no row is added.
			JSONObject jsonObjs = new JSONObject(strResult);
			JSONArray beanlist=jsonObjs.getJSONArray("beanlist");
			// Rows are appended in array order without clearing giftRecords first, so giving the
			// same text twice doubles them.
			for(int i=0;i<beanlist.length();i++){
				JSONObject jsonObj =(JSONObject)(beanlist.get(i));				
				 // getString and getInt throw JSONException when a key is missing or getInt's
				 // value is not a number. Every key read here is therefore required, and rows
				 // added before the failing element stay in the list.
				 String bicon = jsonObj.getString("bicon");
				 int  charmnum = jsonObj.getInt("charmnum");
				 String  createtime = jsonObj.getString("createtime");
				 int disstate=jsonObj.getInt("disstate");
				 int giftid=jsonObj.getInt("giftid");
				 int giftprice=jsonObj.getInt("giftprice");
				 String icon=jsonObj.getString("icon");
				 int integral=jsonObj.getInt("integral");
				 int intimacynum=jsonObj.getInt("intimacynum");
				 int num=jsonObj.getInt("num");
				 String priceunit=jsonObj.getString("priceunit");
				 int receiverid=jsonObj.getInt("receiverid");
				 int recordid=jsonObj.getInt("recordid");
				 int senderid=jsonObj.getInt("senderid");
				 String unit=jsonObj.getString("unit");
				 // The nested sender object is read with the same getters, so it and each of its
				 // keys are required as well.
				 JSONObject sender = (JSONObject) (jsonObj.get("sender"));
				 String avatarsurl=sender.getString("avatarsurl");
				 int age=sender.getInt("age");
				 String  avatarurl=sender.getString("avatarurl");
				 // createtime2 holds the sender's creation time, kept apart from the record's
				 // createtime read above.
				 String  createtime2=sender.getString("createtime");
				 int  height=sender.getInt("height");
				 int  logintimes=sender.getInt("logintimes");
				 int  positionid=sender.getInt("positionid");
				 int  price=sender.getInt("price");
				 int  recommend=sender.getInt("recommend");
				 int  stars=sender.getInt("stars");
				 int  status=sender.getInt("status");
				 int  type=sender.getInt("type");
				 // This local int shadows the userid field, so it is the sender's id, not the id
				 // this fragment loads records for.
				 int  userid=sender.getInt("userid");
				 String  username=sender.getString("username");
				 int weight=sender.getInt("weight");
				 Sender senderObj=new Sender();
				 senderObj.setUserid(userid);
				 senderObj.setUsername(username);
				 senderObj.setAvatarsurl(avatarsurl);
				 senderObj.setAvatarurl(avatarurl);
				 senderObj.setHeight(height);
				 senderObj.setStars(stars);
				 senderObj.setStatus(status);
				 senderObj.setType(type);
				 senderObj.setLogintimes(logintimes);
				 senderObj.setPrice(price);
				 senderObj.setAge(age);
				 senderObj.setWeight(weight);
				 senderObj.setPositionid(positionid);
				 senderObj.setRecommend(recommend);
				 senderObj.setCreatetime(createtime2);			
				 
				 // Each record takes its fields from the outer element; createtime here is the
				 // record's, not the sender's.
				 GiftRecord giftRecord=new GiftRecord();
				 giftRecord.setBicon(bicon);
				 giftRecord.setCharmnum(charmnum);
				 giftRecord.setCreatetime(createtime);
				 giftRecord.setDisstate(disstate);
				 giftRecord.setGiftid(giftid);
				 giftRecord.setGiftprice(giftprice);
				 giftRecord.setIcon(icon);
				 giftRecord.setIntegral(integral);
				 giftRecord.setIntimacynum(intimacynum);
				 giftRecord.setNum(num);
				 giftRecord.setPriceunit(priceunit);
				 giftRecord.setReceiverid(receiverid);
				 giftRecord.setRecordid(recordid);
				 giftRecord.setSenderid(senderid);
				 giftRecord.setUnit(unit);				
				 giftRecords.add(giftRecord);
						
			}
			
		} catch (JSONException e) {
			// A parse error is only printed; giftRecords keeps every row added before it.
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}
	}

}
