/*
 * A left-side menu in mBehind and the content in mAbove. Layout places the content's left edge at
 * contentOffset(): menuWidth when open, 0 when closed, or the finger-tracked mDragOffset during a
 * drag. onInterceptTouchEvent decides on DOWN whether a gesture may move the menu and takes over
 * mostly-horizontal moves. onTouchEvent follows the finger and, on release, snaps open or closed
 * at the half-way point. showMenu and showContent switch at once through requestLayout, with no
 * animation. The fade and the shadow are drawn in dispatchDraw, on top of both children.
 */
package com.cyridex.yewen.widget.slidingmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 侧滑菜单：菜单在左边，宽度为本视图宽度减去behindOffset；打开时内容右移菜单宽度，露出菜单。
 * 打开时点内容关闭菜单，也可拖动内容开关；触摸模式为TOUCHMODE_MARGIN时从内容左边缘向右拖可打开。
 * 内容左边缘画阴影，菜单随打开程度由暗变亮(fadeDegree)。
 */
public class SlidingMenu extends ViewGroup {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;

	private FrameLayout mBehind;
	private FrameLayout mAbove;
	/** -1: content drags open only from an open menu. */
	private int mTouchModeAbove = -1;
	private int mBehindOffset;
	private int mShadowWidth;
	private float mFadeDegree;
	private boolean mOpen;
	private GradientDrawable mShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
			new int[] { 0x00000000, 0x66000000 });
	private Paint mFadePaint = new Paint();
	private int mMargin;
	private int mTouchSlop;
	private float mDownX, mDownY;
	private int mDownOffset;
	private boolean mTracking;
	/** The content's left edge while dragged, or -1. */
	private int mDragOffset = -1;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		addView(mBehind);
		addView(mAbove);
		// A 48dp strip at the left edge where an opening drag may start.
		mMargin = (int) (48 * getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mFadePaint.setColor(0xFF000000);
		setWillNotDraw(false);
	}

	public void setContent(View view) {
		mAbove.removeAllViews();
		mAbove.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * LEFT is the only mode, so the menu is always on the left.
	 */
	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	public void setFadeDegree(float fadeDegree) {
		mFadeDegree = fadeDegree;
	}

	public boolean isMenuShowing() {
		return mOpen;
	}

	public void showMenu() {
		mOpen = true;
		mDragOffset = -1;
		requestLayout();
	}

	public void showContent() {
		mOpen = false;
		mDragOffset = -1;
		requestLayout();
	}

	private int menuWidth() {
		// Example: width 1080 with behindOffset 200 gives an 880px menu. The result is never
		// negative.
		return Math.max(getWidth() - mBehindOffset, 0);
	}

	private int contentOffset() {
		// A drag in progress takes priority over the open or closed state.
		return mDragOffset >= 0 ? mDragOffset : (mOpen ? menuWidth() : 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int exactHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		// The menu is measured at menu width, and the content at the full width.
		mBehind.measure(MeasureSpec.makeMeasureSpec(Math.max(width - mBehindOffset, 0), MeasureSpec.EXACTLY), exactHeight);
		mAbove.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), exactHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int offset = contentOffset();
		mBehind.layout(0, 0, mBehind.getMeasuredWidth(), b - t);
		// The content keeps its full width and only shifts right, so its right part goes off
		// screen while the menu shows.
		mAbove.layout(offset, 0, offset + (r - l), b - t);
		// When the content covers the whole menu, the menu is made invisible so it is not drawn.
		mBehind.setVisibility(offset > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int offset = contentOffset();
		if (offset <= 0) {
			return;
		}
		int menuWidth = menuWidth();
		if (menuWidth > 0 && mFadeDegree > 0) {
			// Example: fadeDegree 0.5 with the menu half open gives alpha 255 × 0.5 × 0.5 ≈ 63.
			// Fully open gives 0, and almost closed approaches 127.
			mFadePaint.setAlpha((int) (255 * mFadeDegree * (1 - (float) offset / menuWidth)));
			canvas.drawRect(0, 0, offset, getHeight(), mFadePaint);
		}
		mShadow.setBounds(offset - mShadowWidth, 0, offset, getHeight());
		mShadow.draw(canvas);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownOffset = contentOffset();
			// When open, any DOWN on the visible content is tracked and intercepted at once, so
			// taps never reach the content's children. When closed, only a DOWN inside the edge
			// margin is tracked, and only in margin mode, and it is not intercepted yet, so
			// children still receive taps.
			mTracking = mOpen ? mDownX >= mDownOffset
					: mTouchModeAbove == TOUCHMODE_MARGIN && mDownX < mMargin;
			return mOpen && mTracking;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			// The gesture is taken over only after it passes the touch slop horizontally and moves
			// more horizontally than vertically.
			return mTracking && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Gestures that were not tracked are not consumed.
		if (!mTracking) {
			return false;
		}
		float dx = ev.getX() - mDownX;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// Once a drag has started, every move is followed. Example: mDownOffset 880 with dx
			// -300 gives 580, clamped to between 0 and menuWidth.
			if (mDragOffset >= 0 || Math.abs(dx) > mTouchSlop) {
				mDragOffset = Math.max(0, Math.min(menuWidth(), (int) (mDownOffset + dx)));
				requestLayout();
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTracking = false;
			// A release without any drag, such as a tap on the open content, closes the menu.
			// Otherwise the menu opens when released past half its width: with menuWidth 880, an
			// offset of 500 is more than 440, so it opens.
			if (mDragOffset < 0) {
				showContent();
			} else if (mDragOffset > menuWidth() / 2) {
				showMenu();
			} else {
				showContent();
			}
			break;
		}
		return true;
	}
}
