/*
 * Wraps every subclass layout in a shared frame that holds a header, a progress container, a
 * content container and an empty view. onCreate installs the frame and keeps the view references.
 * setContentView is then redirected to fill only the inner content group, so a subclass must call
 * super.onCreate before its own setContentView. Two independent switches drive visibility:
 * setContentShown chooses between progress and the content container, and setContentEmpty chooses
 * between the content group and the empty view.
 */
package com.cyridex.yewen.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyridex.yewen.R;
import com.cyridex.yewen.widget.HeaderLayout;

/**
 * An activity with a header and a content area that shows a progress view until
 * setContentShown(true), and an empty view through setContentEmpty(true).
 */
public abstract class ProgressFragmentActivity extends BaseFragmentActivity {

	private HeaderLayout mHeaderLayout;
	private View mProgressContainer;
	private View mContentContainer;
	private ViewGroup mContent;
	private View mEmptyView;
	private TextView mEmptyText;
	private View mEmptyRefresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Calls super.setContentView because this class's own override would put the frame into
		// mContent, which is still null at this point.
		super.setContentView(R.layout.base_progress_activity);
		mHeaderLayout = (HeaderLayout) findViewById(R.id.base_header);
		mProgressContainer = findViewById(R.id.base_progress_container);
		mContentContainer = findViewById(R.id.base_content_container);
		mContent = (ViewGroup) findViewById(R.id.base_content);
		mEmptyView = findViewById(R.id.base_empty);
		mEmptyText = (TextView) findViewById(R.id.base_empty_text);
		mEmptyRefresh = findViewById(R.id.base_empty_refresh);
	}

	/** Puts the layout into the content area, under the header. */
	@Override
	public void setContentView(int layoutResID) {
		// The previous content is removed first, so a second call replaces the layout instead of
		// stacking another one on it.
		mContent.removeAllViews();
		getLayoutInflater().inflate(layoutResID, mContent, true);
	}

	public HeaderLayout getHeaderLayout() {
		return mHeaderLayout;
	}

	/**
	 * Progress and content are always opposite: true shows the content, false shows the progress
	 * view.
	 */
	public void setContentShown(boolean shown) {
		mProgressContainer.setVisibility(shown ? View.GONE : View.VISIBLE);
		mContentContainer.setVisibility(shown ? View.VISIBLE : View.GONE);
	}

	/**
	 * Swaps the content group for the empty view and leaves the progress state unchanged.
	 */
	public void setContentEmpty(boolean isEmpty) {
		mContent.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
		mEmptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
	}

	public void setEmptyText(String text) {
		mEmptyText.setText(text);
	}

	/** Shows a refresh button on the empty view; a tap opens this screen anew. */
	public void setEmptyRefresh() {
		mEmptyRefresh.setVisibility(View.VISIBLE);
		mEmptyRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Relaunches with the same intent and extras, then finishes this instance so only
				// the new one remains.
				startActivity(getIntent());
				finish();
			}
		});
	}
}
