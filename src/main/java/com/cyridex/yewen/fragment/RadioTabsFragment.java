/*
 * Shows one child page at a time under a row of radio buttons; the subclass constructor gives all
 * the resource ids. Each change of the checked button builds a new page through newPage and
 * replaces whatever the container held, so pages keep no state between switches.
 */
package com.cyridex.yewen.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * 单选按钮切换子页面的页面: 每次切换在容器中放一个新建的子页面。
 * v4 的 Fragment 没有子 FragmentManager, 同 VipActivity 一样用所在 Activity 的 FragmentManager。
 */
public abstract class RadioTabsFragment extends BaseFrgment implements RadioGroup.OnCheckedChangeListener {

	private final int mLayout, mRadioGroup, mFirstTab, mContainer;
	private View mContentView;

	protected RadioTabsFragment(int layout, int radioGroup, int firstTab, int container) {
		mLayout = layout;
		mRadioGroup = radioGroup;
		mFirstTab = firstTab;
		mContainer = container;
	}

	/** 选中的按钮对应的新子页面 */
	protected abstract Fragment newPage(int checkedId);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so layout params on the layout's root are not applied.
		mContentView = inflater.inflate(mLayout, null);
		return mContentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The listener is set before the first tab is checked, so that checking it loads the first
		// page.
		super.onActivityCreated(savedInstanceState);
		((RadioGroup) mContentView.findViewById(mRadioGroup)).setOnCheckedChangeListener(this);
		((RadioButton) mContentView.findViewById(mFirstTab)).setChecked(true);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		getActivity().getSupportFragmentManager().beginTransaction().replace(mContainer, newPage(checkedId)).commit();
	}
}
