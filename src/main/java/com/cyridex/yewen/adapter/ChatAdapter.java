/*
 * Turns each IMessageInfo item into a row by getting an IMessageItem from getInstance, filling its
 * content and returning its root view; convertView is never reused.
 */
package com.cyridex.yewen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cyridex.yewen.model.EntityInfo;
import com.cyridex.yewen.model.IMessageInfo;
import com.cyridex.yewen.widget.IMessageItem;

import java.util.List;

public class ChatAdapter extends BaseObjectListAdapter {

	public ChatAdapter(Context context, List<? extends EntityInfo> datas) {
		super(context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IMessageInfo msg = (IMessageInfo) getItem(position);
		IMessageItem messageItem = IMessageItem
				.getInstance(msg, mContext);
		messageItem.fillContent();
		return messageItem.getRootView();
	}
}
