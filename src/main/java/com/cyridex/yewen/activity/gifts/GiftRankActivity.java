/*
 * Builds a three-page tab screen in which every page receives the same arguments bundle. That
 * bundle carries the user id taken from the launch intent under VALUE_SUER_ID. onCreate fixes the
 * order of steps: no-title request, layout, view lookup, then tab setup. The shared TabsAdapter
 * links the TabHost to the ViewPager and creates each fragment class with the bundle.
 */
package com.cyridex.yewen.activity.gifts;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import com.cyridex.yewen.R;
import com.cyridex.yewen.activity.BaseFragmentActivity;
import com.cyridex.yewen.adapter.TabsAdapter;
import com.cyridex.yewen.fragment.gift.AllGiftFragment;
import com.cyridex.yewen.fragment.gift.GiftRankFragment;
import com.cyridex.yewen.fragment.gift.NewGiftFragment;

/**
 * 礼物: 所有礼物、最近礼物和送礼排行, 三页都按 VALUE_SUER_ID 的用户查询
 */
public class GiftRankActivity extends BaseFragmentActivity {

	/**
	 * One key serves both as the intent extra name and as the fragment argument name.
	 */
	public static String VALUE_SUER_ID = "userid";

	private TabHost mTabHost;
	private ViewPager mViewPager;
	private TabsAdapter mTabsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gift_rank);
		initWidget();
		setupWidget();
	}

	@Override
	public void initWidget() {
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mViewPager = (ViewPager) findViewById(R.id.gift_pager);
	}

	@Override
	public void setupWidget() {
		((TextView) findViewById(R.id.title)).setText("礼物");
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Bundle args = new Bundle();
		// A missing extra is stored as null, so every page then receives a null user id.
		args.putString(VALUE_SUER_ID, getIntent().getStringExtra(VALUE_SUER_ID));
		// A TabHost found by id needs setup before any tab is added.
		mTabHost.setup();
		mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);
		// Pages appear in the order the tabs are added.
		mTabsAdapter.addTab(mTabHost.newTabSpec("all").setIndicator("所有礼物"), AllGiftFragment.class, args);
		mTabsAdapter.addTab(mTabHost.newTabSpec("new").setIndicator("最近礼物"), NewGiftFragment.class, args);
		mTabsAdapter.addTab(mTabHost.newTabSpec("rank").setIndicator("送礼排行"), GiftRankFragment.class, args);
	}
}
