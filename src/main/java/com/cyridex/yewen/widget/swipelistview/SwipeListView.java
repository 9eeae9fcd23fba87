/*
 * Takes sideways drags on list rows and slides each row's top child left, snapping it open or shut
 * when the finger lifts. down() records where the touch started, finds the row under the finger
 * and closes every other open row. startSwipe() decides once per gesture whether the move is a
 * swipe; from then on onTouchEvent moves the front layer instead of scrolling the list. mOpened
 * holds the front views left open and is shared by the touch path, closeOpenedItems() and the
 * recycler listener, which resets recycled rows so a reused view never shows up open.
 */
package com.cyridex.yewen.widget.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 可左滑的ListView：每行是叠放的两层，最后一个子视图是前层，其下是按钮所在的后层。
 * 向左滑过一半把前层打开到只剩offsetLeft宽，露出后层右侧；向右滑或closeOpenedItems()关上。
 */
public class SwipeListView extends ListView {

	/**
	 * Width of the front layer that stays visible when a row is open; while it is 0, a row opens
	 * across the whole list width.
	 */
	private float mOffsetLeft;
	private BaseSwipeListViewListener mListener = new BaseSwipeListViewListener();
	/**
	 * Front views that are open now; loops over it run on a copy because close() removes entries.
	 */
	private List<View> mOpened = new ArrayList<View>();
	private int mTouchSlop;
	private float mDownX, mDownY;
	/**
	 * Front view and adapter position of the row under the last ACTION_DOWN; mFront is null when
	 * the touch hit no row, or hit a row with fewer than two children.
	 */
	private View mFront;
	private int mPosition;
	private boolean mSwiping;

	public SwipeListView(Context context) {
		super(context);
		init(context);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setRecyclerListener(new AbsListView.RecyclerListener() {
			@Override
			public void onMovedToScrapHeap(View view) {
				// A recycled row may be bound to another position, so its slide is reset and it
				// leaves the open list; no onClosed is sent for it.
				View front = frontOf(view);
				if (front != null) {
					front.setTranslationX(0);
					mOpened.remove(front);
				}
			}
		});
	}

	/**
	 * How much of the front layer stays visible when a row is open, in px.
	 */
	public void setOffsetLeft(float offsetLeft) {
		mOffsetLeft = offsetLeft;
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
		mListener = listener;
	}

	public void closeOpenedItems() {
		for (View front : new ArrayList<View>(mOpened)) {
			close(front);
		}
	}

	private View frontOf(View row) {
		// A row with zero or one child has no back layer, so it never swipes.
		if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1) {
			ViewGroup group = (ViewGroup) row;
			return group.getChildAt(group.getChildCount() - 1);
		}
		return null;
	}

	private float openDistance() {
		// Floored at 0 so an offset wider than the list cannot give a negative distance; a 1080 px
		// list with offset 200 opens 880 px.
		return Math.max(getWidth() - mOffsetLeft, 0);
	}

	private void close(View front) {
		front.setTranslationX(0);
		mOpened.remove(front);
		mListener.onClosed(getPositionForView(front));
	}

	private void down(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mSwiping = false;
		mPosition = pointToPosition((int) mDownX, (int) mDownY);
		// pointToPosition gives an adapter position; subtracting the first visible position turns
		// it into an index among the visible children.
		View row = mPosition == INVALID_POSITION ? null : getChildAt(mPosition - getFirstVisiblePosition());
		mFront = row == null ? null : frontOf(row);
		// A touch on another row closes the open ones, while touching the open row keeps it open
		// so it can be dragged back.
		for (View front : new ArrayList<View>(mOpened)) {
			if (front != mFront) {
				close(front);
			}
		}
	}

	/**
	 * A move wider than the touch slop and more sideways than up or down starts a swipe.
	 */
	private boolean startSwipe(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		if (mFront != null && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
			mSwiping = true;
			// Rebases the start so an open row carries on from its current slide: open at -880
			// with the finger at 500 gives mDownX 1380, and later moves compute x - 1380.
			mDownX = ev.getX() - mFront.getTranslationX();
		}
		return mSwiping;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			down(ev);
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
			// Returning true takes the gesture from the child views; the rest of it then arrives
			// in onTouchEvent.
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Repeats down() for touches that reach the list without being intercepted first, so
			// the swipe state always starts from this gesture.
			down(ev);
		}
		// When the swipe is detected here, the list's own handling gets a cancel event, so it
		// stops scrolling or pressing the row before the moves are taken over.
		if (!mSwiping && ev.getActionMasked() == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		if (!mSwiping) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// Kept within [-openDistance, 0], so a rightward drag on a closed row does nothing.
			mFront.setTranslationX(Math.max(-openDistance(), Math.min(0, ev.getX() - mDownX)));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mSwiping = false;
			// Past half the open distance the row snaps open, otherwise shut: with 880 a release
			// at -500 opens and at -400 closes; onOpened fires only on a change from closed to
			// open.
			if (-mFront.getTranslationX() > openDistance() / 2) {
				mFront.setTranslationX(-openDistance());
				if (!mOpened.contains(mFront)) {
					mOpened.add(mFront);
					mListener.onOpened(mPosition);
				}
			} else if (mOpened.contains(mFront)) {
				close(mFront);
			} else {
				mFront.setTranslationX(0);
			}
			break;
		}
		return true;
	}
}
