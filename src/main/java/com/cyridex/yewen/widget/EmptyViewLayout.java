/*
 * Switches a container between a loading overlay, an empty-message overlay and its own content by
 * changing visibility, without removing any content views. The constructor inserts one overlay,
 * holding a spinner and a message text, into the root. showLoading and showEmpty hide the content
 * views that are currently visible and remember them in mHidden; showContent hides the overlay and
 * brings them back.
 */
package com.cyridex.yewen.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载中/内容/空数据三种状态。状态视图插在根布局最前面并铺满它，显示状态时根布局原有的可见子视图
 * 设为INVISIBLE，回到内容时只恢复仍为INVISIBLE的那些，期间调用方对它们的改动保持不变。
 */
public class EmptyViewLayout {

	private ViewGroup mRoot;
	private List<View> mHidden = new ArrayList<View>();
	private FrameLayout mStateView;
	private ProgressBar mLoadingView;
	private TextView mEmptyView;

	public EmptyViewLayout(Context context, View root) {
		// The root must be a ViewGroup, otherwise this cast throws ClassCastException.
		mRoot = (ViewGroup) root;
		mStateView = new FrameLayout(context);
		mLoadingView = new ProgressBar(context);
		mStateView.addView(mLoadingView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		mEmptyView = new TextView(context);
		mEmptyView.setGravity(Gravity.CENTER);
		mEmptyView.setTextColor(0xFF666666);
		mEmptyView.setTextSize(16);
		mStateView.addView(mEmptyView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mStateView.setVisibility(View.GONE);
		// The overlay becomes child 0 and fills the root. It starts out GONE, so it takes no room
		// until a state is shown.
		mRoot.addView(mStateView, 0, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setEmptyMessage(String message) {
		mEmptyView.setText(message);
	}

	public void showLoading() {
		showState(true);
	}

	public void showEmpty() {
		showState(false);
	}

	public void showContent() {
		mStateView.setVisibility(View.GONE);
		// Only views that are still INVISIBLE are shown again, so a view the caller set to GONE or
		// VISIBLE in the meantime keeps that state.
		for (View view : mHidden) {
			if (view.getVisibility() == View.INVISIBLE) {
				view.setVisibility(View.VISIBLE);
			}
		}
		mHidden.clear();
	}

	private void showState(boolean loading) {
		// Only VISIBLE views are collected. Calling showLoading and then showEmpty therefore adds
		// nothing the second time, and mHidden holds no duplicates.
		for (int i = 0; i < mRoot.getChildCount(); i++) {
			View view = mRoot.getChildAt(i);
			if (view != mStateView && view.getVisibility() == View.VISIBLE) {
				view.setVisibility(View.INVISIBLE);
				mHidden.add(view);
			}
		}
		mLoadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
		mEmptyView.setVisibility(loading ? View.GONE : View.VISIBLE);
		mStateView.setVisibility(View.VISIBLE);
	}
}
