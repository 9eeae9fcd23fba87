/*
 * Shows the signed-in user's counts of followed users, fans and friends, and opens
 * AttentionActivity with a list type when one of those labels is tapped. Once the activity exists,
 * onActivityCreated binds the views, wires the clicks and reads the user id, then requests the
 * counts. The user id read in setupWidget is used both by the count request and by go, so
 * setupWidget has to run before getdata. The counts arrive asynchronously and overwrite the label
 * texts.
 */
package com.cyridex.yewen.activity.friend;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyridex.yewen.AccountManager;
import com.cyridex.yewen.R;
import com.cyridex.yewen.UiHelper;
import com.cyridex.yewen.activity.main.AttentionActivity;
import com.cyridex.yewen.data.ApiParams;
import com.cyridex.yewen.data.EntityUtils;
import com.cyridex.yewen.data.HttpUtils;
import com.cyridex.yewen.fragment.BaseFrgment;
import com.cyridex.yewen.model.ResponseInfo;
import com.cyridex.yewen.utils.StringUtils;

import java.util.List;

import org.apache.http.Header;

public class FriendListActivity extends BaseFrgment implements View.OnClickListener{

	private TextView friends;
	/**
	 * 我的关注
	 */
	private TextView attention;
	private TextView fans;
	/**
	 * 我的亲密关系
	 */
	private TextView intimate_relationship;	
	ImageView back;
	TextView title;
	private View mContentView;
	/**
	 * Empty until setupWidget fills it from AccountManager; getdata and go both read it
	 * afterwards.
	 */
	String userid = "";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated root is kept because initWidget looks up every child view through it.
		mContentView = inflater.inflate(R.layout.activity_friend_list, null);
		return mContentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initWidget must run first because setupWidget uses the fields it sets, and setupWidget
		// must precede getdata because it sets userid.
		initWidget();
		setupWidget(); 
		getdata();
	}
	public void initWidget() {
		back = (ImageView) mContentView.findViewById(R.id.back);
		title = (TextView) mContentView.findViewById(R.id.title);
		friends = (TextView) mContentView.findViewById(R.id.friends);
		attention = (TextView) mContentView.findViewById(R.id.attention);
		fans = (TextView) mContentView.findViewById(R.id.fans);
		intimate_relationship = (TextView) mContentView.findViewById(R.id.intimate_relationship);
	}

	public void setupWidget() {
		title.setText("我的好友");
		back.setOnClickListener(this);
		friends.setOnClickListener(this);
		attention.setOnClickListener(this);
		fans.setOnClickListener(this);
		intimate_relationship.setOnClickListener(this);
		userid = AccountManager.getAccountManager().getUserId();
	}

	@Override
	public void onClick(View v) {
		int clickId = v.getId();
		// Views are matched by id; the type passed to go is 2 for friends, 1 for following and 0
		// for fans.
		if(clickId==friends.getId()){
			go(2,"我的好友");
		}else if(clickId==attention.getId()){
			go(1,"我的关注");
		}else if(clickId==fans.getId()){
			go(0,"我的粉丝");
		}else if(clickId==intimate_relationship.getId()){
			// 亲密关系：暂无操作
		}else if(clickId==back.getId()){
			// Back finishes the whole host activity, not just this fragment.
			getActivity().finish();
		}
	}
	private void getdata() {
		
		HttpUtils.post("http://api.example/app/service/android", "userzoneNum",new ApiParams().with("userid", userid),
				new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				int msgCode = EntityUtils.getResCode(responseBody);
				if (msgCode == ResponseInfo.CODE_SUCESS) 
				{
					// The result is read as a list of strings; as the labels below use it, index 0
					// is following, 1 is fans and 2 is friends.
					List<String> num=(List<String>) EntityUtils.getBeanlist(StringUtils.bytes2String(responseBody));//取出集合
					if(num.size()>0){
						// Each count keeps only the text before the first "." in its value, so
						// "12.0" is shown as "我的粉丝(12)".
						fans.setText("我的粉丝"+"("+(String.valueOf(num.get(1)).substring(0, String.valueOf(num.get(1)).indexOf(".")))+")");
						friends.setText("我的好友"+"("+(String.valueOf(num.get(2)).substring(0, String.valueOf(num.get(2)).indexOf(".")))+")");
						attention.setText("我的关注"+"("+(String.valueOf(num.get(0)).substring(0, String.valueOf(num.get(0)).indexOf(".")))+")");
					}
					
					
				} else {
					UiHelper.show(EntityUtils.getMsg(responseBody));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				UiHelper.show(EntityUtils.getMsg(responseBody));
			}
		});
		
	}
	private void go(int type,String name){
		Intent intent = new Intent();
		// Type, user id and title travel as extras; the title is the same text as the tapped
		// label's prefix.
		intent.putExtra(AttentionActivity.VALUE_TYPE, type);
		intent.putExtra(AttentionActivity.VALUE_USER_ID, userid);
		intent.putExtra(AttentionActivity.VALUE_TITLE, name);
		intent.setClass(getActivity(), AttentionActivity.class);
		startActivity(intent);
	}
}
