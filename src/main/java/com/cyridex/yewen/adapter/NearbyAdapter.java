/*
 * Shows each string of the given list as the text of one row, using the platform's single-line
 * list item layout.
 */
package com.cyridex.yewen.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 附近的人列表，每行显示一个字符串
 */
public class NearbyAdapter extends ArrayAdapter<String> {

	public NearbyAdapter(Context context, List<String> datas) {
		super(context, android.R.layout.simple_list_item_1, datas);
	}

}
