/*
 * Fills a grid of newly ranked users from a UserInfo list held by BaseObjectListAdapter, inflating
 * rank_grid_item for new rows and reusing recycled ones through a ViewHolder kept in the tag. Each
 * bind sets the username and passes the avatar URL to the inherited two-argument displayimage.
 */
package com.cyridex.yewen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyridex.yewen.R;
import com.cyridex.yewen.model.UserInfo;

import java.util.List;

public class RankNewAdapter extends BaseObjectListAdapter {

	public RankNewAdapter(Context context, List<UserInfo> userInfos) {
		super(context,userInfos);
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserInfo userInfo = (UserInfo) getItem(position);
		ViewHolder holder = null;
		if(convertView==null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.rank_grid_item, null);
			holder.rank_new_head = (ImageView) convertView.findViewById(R.id.rank_new_head);
			holder.rank_new_name = (TextView) convertView.findViewById(R.id.rank_new_name);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.rank_new_name.setText(userInfo.getUsername());
		// The call runs on every bind, recycled rows included, so each row asks for its current
		// user's avatar.
		displayimage(holder.rank_new_head, userInfo.getAvatarsurl());
		return convertView;
	}
	
	public class ViewHolder {
		ImageView rank_new_head;
		TextView rank_new_name;
	}

}
