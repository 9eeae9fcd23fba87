/*
 * Supplies rows for a rank grid from a list of UserInfo set after construction, inflating
 * rank_grid_item and reusing rows through a ViewHolder kept in each row's tag. A null list reads
 * as empty: getCount returns 0, so the framework asks getView for no position. getView shows only
 * the username.
 */
package com.cyridex.yewen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyridex.yewen.R;
import com.cyridex.yewen.model.UserInfo;

import java.util.List;

public class RankAdapter extends BaseAdapter {
	
	LayoutInflater inflater = null;
	private List<UserInfo> userInfos = null;
	
	public RankAdapter(Context context){
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Replaces the list reference without notifying the view; the caller decides when to refresh.
	 */
	public void setData(List<UserInfo> userInfos){
		this.userInfos = userInfos;
	}
	
	public List<UserInfo> getData(){
		return this.userInfos;
	}
	
	
	@Override
	public int getCount() {
		return userInfos == null ? 0 : userInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return userInfos == null ? null : userInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift whenever the list changes order or size.
		return userInfos == null ? 0 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserInfo userInfo = userInfos.get(position);
		ViewHolder holder = null;
		if(convertView==null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.rank_grid_item, null);
			holder.rank_new_head = (ImageView) convertView.findViewById(R.id.rank_new_head);
			holder.rank_new_name = (TextView) convertView.findViewById(R.id.rank_new_name);
			// Storing the holder in the tag lets a recycled row skip the findViewById lookups.
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.rank_new_name.setText(userInfo.getUsername());
		return convertView;
	}
	
	public class ViewHolder {
		ImageView rank_new_head;
		TextView rank_new_name;
	}

}
