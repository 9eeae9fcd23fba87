/*
 * Shows a pull-to-refresh list that can also load more rows, driven by the XListView listener
 * callbacks. Refresh replaces the rows with three entries and load-more appends four. Each
 * callback then notifies the adapter and stops the list's indicator.
 */
package com.cyridex.yewen.activity.nearby;

import android.os.Bundle;

import com.cyridex.yewen.R;
import com.cyridex.yewen.activity.BaseFragmentActivity;
import com.cyridex.yewen.adapter.NearbyAdapter;
import com.cyridex.yewen.ui.XListView;

import java.util.ArrayList;
import java.util.List;

public class NearbyActivity extends BaseFragmentActivity implements XListView.IXListViewListener {

	XListView lv = null;
	private NearbyAdapter nearbyAdapter;
	private int pageIndex = 0;
	private final int pagecount = 10;
	private List<String> userList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attention);
		initWidget();
		setupWidget();
		// Needs lv from initWidget and the listener from setupWidget, so it runs only after both.
		lv.startLoadMore();
	}

	@Override
	public void initWidget() {
		lv = (XListView) findViewById(R.id.attention_list);
	}

	@Override
	public void setupWidget() {
		lv.setFooterDividersEnabled(true);
		lv.setXListViewListener(this);
		lv.setPullRefreshEnable(true);
		lv.setPullLoadEnable(true);
		lv.setPull(true);
		nearbyAdapter = new NearbyAdapter(this, userList);
		lv.setAdapter(nearbyAdapter);
	}

	@Override
	public void onRefresh() {
		userList.clear();
		for (int i = 0; i < 3; i++) {
			userList.add(i + "");
		}
		nearbyAdapter.notifyDataSetChanged();
		lv.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		for (int i = 0; i < 4; i++) {
			userList.add(i + "");
		}
		nearbyAdapter.notifyDataSetChanged();
		lv.stopLoadMore();
	}
}
