/*
 * LinearLayout that places a pull-down header and a pull-up footer around one content child and
 * brings them into view by scrolling itself. Interception uses the drag distance since ACTION_DOWN
 * to decide whether a pull has started. After that, onTouchEvent scrolls by half the finger travel
 * and updates the bar text. On release it either calls the matching listener and keeps the bar in
 * view, or scrolls back to 0. The refresh flags block new pulls until the matching complete method
 * clears them.
 */
package com.cyridex.yewen.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 包着一个列表(或其它可滚动视图)的下拉刷新/上拉加载布局。头部在列表之上、底部在列表之下，都在可见区外；
 * 列表在顶端时下拉、在底端时上拉，拉过头部的高度松开即回调监听器，完成后由onHeaderRefreshComplete()/
 * onFooterRefreshComplete()收回。
 */
public class PullToRefreshView extends LinearLayout {

	/**
	 * Drag ratio: the view scrolls one pixel for every two pixels the finger moves.
	 */
	private static final float OFFSET_RADIO = 2f;

	private TextView mHeaderView;
	private TextView mFooterView;
	private View mContentView;
	private int mHeight;
	private int mTouchSlop;
	private float mDownY;
	private float mLastY;
	private int mPulling;
	/**
	 * Direction of the current pull: 1 is the header, -1 the footer, 0 none.
	 */
	private boolean mHeaderRefreshing;
	private boolean mFooterRefreshing;
	private boolean mEnablePullHead = true;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		// Bar height of 50dp, which is 100 px on a density 2.0 screen. It is both the size of each
		// bar and the pull distance that triggers a refresh.
		mHeight = (int) (50 * getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderView = newBar(context);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeight);
		// The negative top margin puts the header just above the visible area, so a scrollY of
		// -mHeight shows it in full.
		params.topMargin = -mHeight;
		addView(mHeaderView, params);
		// Created here but added in onFinishInflate, after the XML children, so it sits below the
		// content.
		mFooterView = newBar(context);
	}

	private TextView newBar(Context context) {
		TextView bar = new TextView(context);
		bar.setGravity(Gravity.CENTER);
		bar.setTextColor(0xFF666666);
		return bar;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Index 1 because init() already added the header at index 0, which makes the first XML
		// child the content. At least one child must be declared in XML.
		mContentView = getChildAt(1);
		LayoutParams params = (LayoutParams) mContentView.getLayoutParams();
		// The content fills the layout's height, which pushes the footer just below the visible
		// area.
		params.height = LayoutParams.MATCH_PARENT;
		params.weight = 0;
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mHeight));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	/**
	 * false turns pulling down off.
	 */
	public void setEnablePullHeadDataStatus(boolean enable) {
		mEnablePullHead = enable;
	}

	public void onHeaderRefreshComplete() {
		mHeaderRefreshing = false;
		// Scrolls back only if the header is showing (negative scroll), so a footer still loading
		// stays in place.
		if (getScrollY() < 0) {
			scrollTo(0, 0);
		}
	}

	public void onFooterRefreshComplete() {
		mFooterRefreshing = false;
		if (getScrollY() > 0) {
			scrollTo(0, 0);
		}
	}

	private boolean contentAtTop() {
		if (mContentView instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) mContentView;
			View first = list.getChildAt(0);
			// At the top when position 0 is visible and its top has not scrolled above the
			// padding. An empty list counts as at the top.
			return list.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= list.getPaddingTop());
		}
		// Content that is not a list is at the top when it cannot scroll up any further.
		return !mContentView.canScrollVertically(-1);
	}

	private boolean contentAtBottom() {
		if (mContentView instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) mContentView;
			View last = list.getChildAt(list.getChildCount() - 1);
			// At the bottom when the last item is visible and its bottom fits above the padding.
			// An empty list counts as at the bottom.
			return list.getLastVisiblePosition() >= list.getCount() - 1
					&& (last == null || last.getBottom() <= list.getHeight() - list.getPaddingBottom());
		}
		return !mContentView.canScrollVertically(1);
	}

	/**
	 * 1 pulls the header down, -1 pulls the footer up, 0 neither.
	 */
	private int pullDirection(float deltaY) {
		// Moves shorter than the touch slop, and any move while a refresh is running, never start
		// a pull.
		if (mHeaderRefreshing || mFooterRefreshing || Math.abs(deltaY) < mTouchSlop) {
			return 0;
		}
		if (deltaY > 0 && mEnablePullHead && mOnHeaderRefreshListener != null && contentAtTop()) {
			return 1;
		}
		if (deltaY < 0 && mOnFooterRefreshListener != null && contentAtBottom()) {
			return -1;
		}
		return 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getRawY();
			mLastY = mDownY;
			mPulling = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// Measured from the down point, not the previous move, so the slop is compared with
			// the whole drag. Returning true takes the rest of the gesture away from the content.
			mPulling = pullDirection(ev.getRawY() - mDownY);
			mLastY = ev.getRawY();
			return mPulling != 0;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getRawY();
			mLastY = mDownY;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mPulling == 0) {
				// Reached when events come here directly because the content did not consume them.
				// The move that gets past the slop only sets the direction.
				mPulling = pullDirection(ev.getRawY() - mDownY);
				mLastY = ev.getRawY();
				return true;
			}
			// A 40 px downward finger move lowers scrollY by 20: starting from 0 this gives -20,
			// which reveals 20 px of header.
			int scroll = (int) (getScrollY() - (ev.getRawY() - mLastY) / OFFSET_RADIO);
			mLastY = ev.getRawY();
			if (mPulling > 0) {
				// Clamped at 0 so a header pull cannot scroll over to the footer side; the footer
				// branch clamps the other way.
				scrollTo(0, Math.min(scroll, 0));
				mHeaderView.setText(-getScrollY() >= mHeight ? "松开后刷新" : "下拉刷新");
			} else {
				scrollTo(0, Math.max(scroll, 0));
				mFooterView.setText(getScrollY() >= mHeight ? "松开后加载" : "上拉加载更多");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The header is fully shown, so it is held in view and the listener is called. The
			// listener is non-null because pullDirection() only returns 1 when one is set.
			if (mPulling > 0 && -getScrollY() >= mHeight) {
				mHeaderRefreshing = true;
				scrollTo(0, -mHeight);
				mHeaderView.setText("正在刷新...");
				mOnHeaderRefreshListener.onHeaderRefresh(this);
			} else if (mPulling < 0 && getScrollY() >= mHeight) {
				mFooterRefreshing = true;
				scrollTo(0, mHeight);
				mFooterView.setText("正在加载...");
				mOnFooterRefreshListener.onFooterRefresh(this);
			} else if (mPulling != 0) {
				// A pull released short of the bar height scrolls back without calling any
				// listener.
				scrollTo(0, 0);
			}
			// Cleared so the next gesture decides its direction anew.
			mPulling = 0;
			return true;
		}
		return false;
	}

	/**
	 * 下拉刷新监听
	 */
	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	/**
	 * 上拉加载监听
	 */
	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
