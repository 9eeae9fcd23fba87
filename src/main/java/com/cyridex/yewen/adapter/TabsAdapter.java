/*
 * Keeps a TabHost and a ViewPager on the same index: each added tab gets an empty content view,
 * while the pager shows a Fragment built from the class and arguments stored at that index.
 * Choosing a tab moves the pager and notifies the two optional listeners. Swiping the pager
 * selects the matching tab, which then runs the same tab path. The constructor registers this
 * object on both widgets and as the pager's adapter, so it must be built before addTab is called.
 */
package com.cyridex.yewen.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.List;

/**
 * 把TabHost的标签和ViewPager的页面联动，每个标签对应一个Fragment页面
 */
public class TabsAdapter extends FragmentPagerAdapter implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {

	private final Context mContext;
	private final TabHost mTabHost;
	private final ViewPager mViewPager;
	/**
	 * mClasses and mArgs are parallel lists: index i holds the page class and arguments for tab i.
	 */
	private final List<Class<?>> mClasses = new ArrayList<Class<?>>();
	private final List<Bundle> mArgs = new ArrayList<Bundle>();
	private CurrentIndexListener mCurrentIndexListener;
	private OnChange mOnChange;

	public TabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
		super(activity.getSupportFragmentManager());
		mContext = activity;
		mTabHost = tabHost;
		mViewPager = pager;
		mTabHost.setOnTabChangedListener(this);
		mViewPager.setAdapter(this);
		mViewPager.setOnPageChangeListener(this);
	}

	public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
		// 页面由ViewPager显示，标签内容只是一个空View
		tabSpec.setContent(new TabHost.TabContentFactory() {

			@Override
			public View createTabContent(String tag) {
				return new View(mContext);
			}
		});
		mClasses.add(clss);
		mArgs.add(args);
		// The pager learns of the new page before the tab is added, because adding a tab may
		// already report a tab change that moves the pager to it.
		notifyDataSetChanged();
		mTabHost.addTab(tabSpec);
	}

	public void setCurrentIndex(CurrentIndexListener listener) {
		mCurrentIndexListener = listener;
	}

	public void setonChange(OnChange onChange) {
		mOnChange = onChange;
	}

	@Override
	public int getCount() {
		return mClasses.size();
	}

	@Override
	public Fragment getItem(int position) {
		// A fresh fragment is built from the stored class name and arguments whenever the pager
		// asks for this position.
		return Fragment.instantiate(mContext, mClasses.get(position).getName(), mArgs.get(position));
	}

	@Override
	public void onTabChanged(String tabId) {
		int position = mTabHost.getCurrentTab();
		mViewPager.setCurrentItem(position);
		if (mCurrentIndexListener != null) {
			mCurrentIndexListener.setCurrentIndex(position);
		}
		if (mOnChange != null) {
			mOnChange.setOnChange(position);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// This reaches onTabChanged, so the listeners hear about swipes as well as taps.
		mTabHost.setCurrentTab(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	public interface CurrentIndexListener {
		void setCurrentIndex(int index);
	}

	public interface OnChange {
		void setOnChange(int item);
	}

}
