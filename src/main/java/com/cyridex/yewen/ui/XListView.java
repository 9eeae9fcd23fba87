/*
 * A ListView whose header row and footer row act as a pull-to-refresh and load-more bar.
 * onTouchEvent turns finger movement into a growing header height, or into an accumulated upward
 * pull distance. On release it either calls the listener or resets the bar. While a refresh or
 * load runs, mPullRefreshing or mPullLoading blocks a second one. The caller must end it with
 * stopRefresh() or stopLoadMore(), usually after the work started from the IXListViewListener
 * callback finishes.
 */
package com.cyridex.yewen.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的ListView。头部占第0行，所以列表项的位置从1开始。
 * 下拉头部超过其高度松开时调用onRefresh()；在底部上拉超过同样距离、点击底部或调用startLoadMore()时调用onLoadMore()。
 * setPull(false)在请求进行中暂停这两种手势。
 */
public class XListView extends ListView {

	/**
	 * Finger travel is divided by this before it is applied. A 90 px drag therefore grows the
	 * header or pull-up distance by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListener;
	private TextView mHeaderView;
	private LinearLayout mFooterLayout;
	private TextView mFooterView;
	/**
	 * 50 dp in pixels. This is the footer's fixed height, and also the distance a pull must exceed
	 * before release triggers refresh or load more.
	 */
	private int mHeaderHeight;
	/**
	 * -1 means no gesture is being tracked. onTouchEvent then seeds it from the first event it
	 * sees.
	 */
	private float mLastY = -1;
	/**
	 * Upward drag distance accumulated while the list sits at its bottom. It is reset on down and
	 * on release.
	 */
	private float mPullUp;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = true;
	private boolean mPull = true;
	private boolean mPullRefreshing;
	private boolean mPullLoading;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mHeaderHeight = (int) (50 * getResources().getDisplayMetrics().density);
		mHeaderView = new TextView(context);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderView.setTextColor(0xFF666666);
		// The header starts at height 0, so it is invisible until pulled. setHeaderHeight later
		// changes this same LayoutParams object.
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		// The header is added with no data and as not selectable, so tapping it does nothing.
		addHeaderView(mHeaderView, null, false);

		mFooterLayout = new LinearLayout(context);
		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setTextColor(0xFF666666);
		mFooterView.setText("查看更多");
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the footer is ignored while gestures are off, load more is disabled, or
				// a load is already running.
				if (mPull && mEnablePullLoad && !mPullLoading) {
					startLoadMore();
				}
			}
		});
		mFooterLayout.addView(mFooterView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, mHeaderHeight));
		addFooterView(mFooterLayout, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// Collapsing the header here hides any partly pulled header at once.
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/**
	 * Turns both pull gestures and the footer click on or off.
	 */
	public void setPull(boolean pull) {
		mPull = pull;
	}

	/**
	 * The view at the bottom of the list, "查看更多" or "正在加载..."; hiding it removes the row.
	 */
	public View getmFooterView() {
		return mFooterView;
	}

	public void startLoadMore() {
		mPullLoading = true;
		mFooterView.setText("正在加载...");
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	/**
	 * Until this is called, the footer click and the pull-up gesture stay blocked, because
	 * mPullLoading is still true.
	 */
	public void stopLoadMore() {
		mPullLoading = false;
		mFooterView.setText("查看更多");
	}

	public void stopRefresh() {
		// This only collapses the header when a refresh is running, so a header the user is still
		// dragging is left alone.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderHeight(0);
		}
	}

	private void startRefresh() {
		mPullRefreshing = true;
		setHeaderHeight(mHeaderHeight);
		mHeaderView.setText("正在刷新...");
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void setHeaderHeight(int height) {
		AbsListView.LayoutParams params = (AbsListView.LayoutParams) mHeaderView.getLayoutParams();
		// Negative heights from upward drags are clamped to 0.
		params.height = Math.max(height, 0);
		mHeaderView.setLayoutParams(params);
	}

	private boolean atBottom() {
		// getCount() includes the header and footer rows. The list is therefore at its bottom when
		// the footer row is the last one visible.
		return getLastVisiblePosition() == getCount() - 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A gesture can reach this method without an ACTION_DOWN first. Seeding here keeps the
		// first deltaY at 0 instead of measuring from -1.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int height = mHeaderView.getLayoutParams().height;
			// Once the header is open, moves in either direction resize it. A drag that starts at
			// height 0 only opens it when moving down.
			if (mPull && mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (height > 0 || deltaY > 0)) {
				// Example: an 18 px downward move grows the header by 10 px.
				setHeaderHeight((int) (height + deltaY / OFFSET_RADIO));
				mHeaderView.setText(mHeaderView.getLayoutParams().height > mHeaderHeight ? "松开刷新数据" : "下拉刷新");
				// This keeps row 0 pinned at the top. Returning true consumes the move, so the
				// list itself does not scroll while the header resizes.
				setSelection(0);
				return true;
			}
			if (mPull && mEnablePullLoad && !mPullLoading && atBottom() && deltaY < 0) {
				// deltaY is negative when the finger moves up, so subtracting it adds a positive
				// distance.
				mPullUp -= deltaY / OFFSET_RADIO;
				mFooterView.setText(mPullUp > mHeaderHeight ? "松开载入更多" : "查看更多");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// On release, a header pulled past mHeaderHeight starts a refresh and stays open at
			// mHeaderHeight. A shorter pull snaps it back to 0.
			if (!mPullRefreshing && mHeaderView.getLayoutParams().height > 0) {
				if (mHeaderView.getLayoutParams().height > mHeaderHeight) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			// If a load is not started, the footer text shown during the drag is reset.
			if (!mPullLoading && mPullUp > mHeaderHeight) {
				startLoadMore();
			} else if (!mPullLoading) {
				mFooterView.setText("查看更多");
			}
			mPullUp = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 下拉刷新和加载更多的回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
