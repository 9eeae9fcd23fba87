/*
 * Builds a three-state page from one layout: a progress container, a content container holding the
 * subclass's view, and an empty view with optional text and a refresh button. onCreateView must
 * run before any setter, because every setter uses the views it looks up. Subclasses put their
 * view in with setContentView and then switch between the states.
 */
package com.cyridex.yewen.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyridex.yewen.R;

/**
 * A fragment whose view shows a progress view until setContentShown(true), the view given to
 * setContentView, or an empty view through setContentEmpty(true).
 */
public class BaseProgressFragment extends Fragment {

	protected int mScreenWidth;

	private View mProgressContainer;
	private View mContentContainer;
	private ViewGroup mContent;
	private View mEmptyView;
	private TextView mEmptyText;
	private View mEmptyRefresh;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Screen width in pixels, read once on attach, for subclasses that size their items to it.
		mScreenWidth = activity.getResources().getDisplayMetrics().widthPixels;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.base_progress_content, container, false);
		mProgressContainer = root.findViewById(R.id.base_progress_container);
		mContentContainer = root.findViewById(R.id.base_content_container);
		mContent = (ViewGroup) root.findViewById(R.id.base_content);
		mEmptyView = root.findViewById(R.id.base_empty);
		mEmptyText = (TextView) root.findViewById(R.id.base_empty_text);
		mEmptyRefresh = root.findViewById(R.id.base_empty_refresh);
		return root;
	}

	public void setContentView(View view) {
		// Only one content view is kept, so a second call replaces the first.
		mContent.removeAllViews();
		// A view can have only one parent, so it is detached from any former parent before being
		// added; otherwise addView would throw.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		mContent.addView(view);
	}

	public void setContentShown(boolean shown) {
		mProgressContainer.setVisibility(shown ? View.GONE : View.VISIBLE);
		mContentContainer.setVisibility(shown ? View.VISIBLE : View.GONE);
	}

	public void setContentEmpty(boolean isEmpty) {
		// This swaps only the content and the empty view; whether the progress view shows is still
		// decided by setContentShown.
		mContent.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
		mEmptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
	}

	public void setEmptyText(String text) {
		mEmptyText.setText(text);
	}

	/** Shows a refresh button on the empty view; a tap hides the empty view and calls refresh(). */
	public void setEmptyRefresh() {
		// refresh() does nothing here, so unless a subclass overrides it the button only hides the
		// empty view.
		mEmptyRefresh.setVisibility(View.VISIBLE);
		mEmptyRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setContentEmpty(false);
				refresh();
			}
		});
	}

	/** Loads the data again; subclasses that can reload override it. */
	public void refresh() {
	}
}
