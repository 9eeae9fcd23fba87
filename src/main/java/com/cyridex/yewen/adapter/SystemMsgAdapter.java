/*
 * Renders system messages as rows of sys_message_list_item. New rows get a ViewHolder of icon,
 * title, time and content views, and recycled rows read it back from the tag. On each bind the
 * code sets the title, a friendly time derived from the creation time via DateUtils, and the
 * dateurl text.
 */
package com.cyridex.yewen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyridex.yewen.R;
import com.cyridex.yewen.model.EntityInfo;
import com.cyridex.yewen.model.SystemMsgInfo;
import com.cyridex.yewen.utils.DateUtils;

import java.util.List;

public class SystemMsgAdapter extends BaseObjectListAdapter {

	/**
	 * The list is typed loosely, but getView casts each item to SystemMsgInfo, so any other
	 * EntityInfo subtype in it throws ClassCastException when displayed.
	 */
	public SystemMsgAdapter(Context context,
			List<? extends EntityInfo> entityInfoList) {
		super(context, entityInfoList);
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder iViewHolder = null;
		if (convertView == null) {
			iViewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.sys_message_list_item,
					null);
			iViewHolder.ic = (ImageView) convertView
					.findViewById(R.id.sys_msg_ic);
			iViewHolder.title = (TextView) convertView
					.findViewById(R.id.sys_msg_title);
			iViewHolder.time = (TextView) convertView
					.findViewById(R.id.sys_msg_time);
			iViewHolder.content = (TextView) convertView
					.findViewById(R.id.sys_msg_content);
			convertView.setTag(iViewHolder);
		} else {
			iViewHolder = (ViewHolder) convertView.getTag();
		}
		SystemMsgInfo iMsgInfo = (SystemMsgInfo) getItem(position);
		iViewHolder.title.setText(iMsgInfo.getTitle());
		iViewHolder.time.setText(DateUtils.friendlyTime_(iMsgInfo
				.getCreatetime()));
		iViewHolder.content.setText(iMsgInfo.getDateurl());
		return convertView;
	}

	class ViewHolder {
		ImageView ic;
		TextView title;
		TextView time;
		TextView content;
	}

}
