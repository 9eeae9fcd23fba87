/*
 * Shows a paged, pull-to-refresh list of users fetched from the userattentions endpoint for the
 * signed-in account, ten per page. The XListView's refresh and load-more callbacks move pageIndex
 * and call getdata. getdata's handler parses the returned users and passes them to initList, which
 * either replaces page 1 or extends userList, the list backing AttentionAdapter. Failed or
 * non-success responses roll pageIndex back by one, so the next gesture asks for the same page
 * again. Helpers to add or remove a follow and a confirmation dialog post or show independently of
 * the list.
 */
package com.cyridex.yewen.activity.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyridex.yewen.AccountManager;
import com.cyridex.yewen.R;
import com.cyridex.yewen.UiHelper;
import com.cyridex.yewen.activity.BaseFragmentActivity;
import com.cyridex.yewen.adapter.AttentionAdapter;
import com.cyridex.yewen.data.ApiParams;
import com.cyridex.yewen.data.EntityUtils;
import com.cyridex.yewen.data.HttpUtils;
import com.cyridex.yewen.model.ResponseInfo;
import com.cyridex.yewen.model.UserInfo;
import com.cyridex.yewen.ui.XListView;
import com.cyridex.yewen.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class FansActivity extends BaseFragmentActivity implements
		XListView.IXListViewListener {
	/**
	 * One list instance shared with AttentionAdapter; it is changed in place and passed again
	 * through setData, so the activity and the adapter always hold the same rows.
	 */
	private List<UserInfo> userList = new ArrayList<UserInfo>();
	/**
	 * The page last requested, 0 before any load. onRefresh and onLoadMore raise it before sending
	 * and both failure paths lower it, e.g. 2, then load more gives 3, then a failure gives 2
	 * again.
	 */
	private int pageIndex = 0;
	private int index;
	XListView lv = null;
	private AttentionAdapter attentionAdapter;
	private final int pagecount = 10;
	private Map<String, Integer> hMap = null;
	private int type = 2;
	/**
	 * Read once when the activity object is built, so it is the account signed in at creation; it
	 * is sent both as userid and as fanid.
	 */
	String userid=AccountManager.getAccountManager().getUserId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attention);
		initWidget();
		setupWidget();
		// Starts the first load through the list widget rather than calling getdata here;
		// initWidget and setupWidget must run first so lv exists and has this activity as its
		// listener.
		lv.startLoadMore();
	}

	@Override
	public void initWidget() {
		lv = (XListView) findViewById(R.id.attention_list);
		hMap = new HashMap<String, Integer>();
		
	}

	@Override
	public void setupWidget() {
		lv.setFooterDividersEnabled(true);
		lv.setXListViewListener(this);
		lv.setPullRefreshEnable(true);
		lv.setPullLoadEnable(true);
		lv.setPull(true);
		attentionAdapter = new AttentionAdapter(this, userList);
		lv.setAdapter(attentionAdapter);
	}

	private void initList(List<UserInfo> tempuserList) {
		// A null or empty page leaves userList and the adapter untouched, so an empty last page
		// neither clears nor redraws the list.
		if (tempuserList == null || tempuserList.size() == 0)
			return;
		// page 1 is a refresh: replace the list instead of appending
		if (pageIndex == 1) {
			userList.clear();
		}
		for (UserInfo user : tempuserList) {
			userList.add(user);
		}
		LogUtils.i(userList.size()+"userList");
		attentionAdapter.setData(userList);
		attentionAdapter.notifyDataSetChanged();
	}

	private void getdata() {
		LogUtils.i("cedejinru");
		// Sends the pageIndex the caller has already advanced and the fixed pagecount of 10; both
		// callbacks stop the list's load and refresh indicators and turn pulls back on.
		HttpUtils.post("http://api.example/service/android3", "userattentions",
				new ApiParams()
						.with("userid", userid)
						.with("type", type + "")
						.with("pageindex", pageIndex + "")
						.with("pagecount", pagecount + ""),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						LogUtils.i("cedechenggomg");
						lv.stopLoadMore();
						lv.stopRefresh();
						lv.setPull(true);
						int msgCode = EntityUtils.getResCode(responseBody);
						LogUtils.i("cede"+msgCode);
						// Only a success code with a non-empty list reaches initList; a success
						// with no rows keeps pageIndex at the page just asked for.
						if (msgCode == ResponseInfo.CODE_SUCESS) {
							List<UserInfo> tempuserList = (List<UserInfo>) EntityUtils
									.analyzeDataToList(responseBody,
											new TypeToken<List<UserInfo>>() {
											}.getType());
							if (tempuserList != null && tempuserList.size() > 0) {
								LogUtils.i("size:" + (tempuserList == null ? 0 : tempuserList.size())
										+ EntityUtils.analyzeDataToString(responseBody));
								initList(tempuserList);
							}
						} else {
							// Undoes the increment made before the request, so the next load asks
							// for the same page.
							pageIndex--;
							UiHelper.show(EntityUtils.getMsg(responseBody));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						lv.stopLoadMore();
						lv.stopRefresh();
						lv.setPull(true);
						pageIndex--;
						UiHelper.show(EntityUtils.getMsg(responseBody));
						int msgCode = EntityUtils.getResCode(responseBody);
						LogUtils.i("cedeshibai"+msgCode+statusCode);
					}

				});
	}

	@Override
	public void onRefresh() {
		// Resetting to 0 and then incrementing makes every refresh request page 1, which initList
		// treats as a replace rather than an append.
		pageIndex = 0;
		pageIndex++;
		// Paired with setPull(true) in both getdata callbacks, this holds pulls off while the
		// request is in flight.
		lv.setPull(false);
		getdata();
	}

	@Override
	public void onLoadMore() {
		pageIndex++;
		lv.setPull(false);
		getdata();
	}
	
	/**
	 * Posts delattention with the current user as fanid and the given user as attentionid; the
	 * result code is only logged and userList is not changed.
	 */
	private void getDelAttention(UserInfo user){
		HttpUtils.post("http://api.example/service/android3", "delattention",
				new ApiParams().with("fanid", userid).with("attentionid",user.getUserid()),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						int msgCode = EntityUtils.getResCode(responseBody);
						LogUtils.i("cede"+msgCode);
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						LogUtils.i("shibai");
					}
				});
	}
	
	/**
	 * Mirrors getDelAttention with the addattention action; again only the result code is logged.
	 */
	private void getAddAttention(UserInfo user){
		HttpUtils.post("http://api.example/service/android3", "addattention",
				new ApiParams().with("fanid", userid).with("attentionid",user.getUserid()),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						int msgCode = EntityUtils.getResCode(responseBody);
						LogUtils.i("cede"+msgCode);
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						LogUtils.i("shibai");
					}
				});
	}
	
	/**
	 * Builds a confirmation dialog; confirming makes v unclickable and dismisses, cancelling only
	 * dismisses.
	 */
	private void showDelAttention(int position,View v){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否取消关注");
        builder.setTitle("温馨提示");

	builder.setPositiveButton("确定",
	 new DialogInterface.OnClickListener() {
	 @Override
	 public void onClick(DialogInterface dialog, int which) {
		 v.setClickable(false);
		 dialog.dismiss();
	 }
	});

	 builder.setNegativeButton("取消",
	  new DialogInterface.OnClickListener() {
	  @Override
	  public void onClick(DialogInterface dialog, int which) {
	  dialog.dismiss();
	  }
	 });
	builder.create();
	builder.show();
	}
	
	
}
