/*
 * Shows one bitmap fitted inside the view and lets the user drag a crop box over it, then cuts the
 * matching region from the original bitmap. resetCropRect recomputes both rectangles whenever the
 * image, the ratio setting or the view size changes, which discards the user's box. Touches move
 * the box or resize it from a corner, always inside mImageRect. getCroppedImage maps the box back
 * to bitmap pixels using the display scale. minSide turns mMinCropPx, measured in bitmap pixels,
 * into a length on screen.
 */
package com.cyridex.yewen.widget.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 裁剪图片：图片居中完整显示，上面是可拖动的裁剪框，拖框内移动，拖角改大小。
 * 裁剪框在原图上不小于minCropPx，原图比它还小时通过IllegalListener报告。
 * 固定比例时裁剪框为正方形。
 */
public class CropImageView extends ImageView {

	/**
	 * Measured in pixels of the original bitmap, not on screen.
	 */
	private static final int DEFAULT_MIN_CROP_PX = 40;

	private Bitmap mBitmap;
	private boolean mFixAspectRatio;
	private int mMinCropPx = DEFAULT_MIN_CROP_PX;
	private IllegalListener mIllegalListener;

	/** The image and the crop box in view coordinates. */
	private RectF mImageRect = new RectF();
	private RectF mCropRect = new RectF();
	private Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mShadePaint = new Paint();
	private float mHandleRadius;
	/** -1 none, 0 move, 1..4 corners: left-top, right-top, left-bottom, right-bottom. */
	private int mDragging = -1;
	private float mLastX, mLastY;

	public CropImageView(Context context) {
		super(context);
		init();
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setScaleType(ScaleType.FIT_CENTER);
		mBorderPaint.setColor(0xFFFFFFFF);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(3);
		mShadePaint.setColor(0x99000000);
		// Touch tolerance of 24dp on each axis around a corner.
		mHandleRadius = 24 * getResources().getDisplayMetrics().density;
	}

	public void setMinCropPx(int minCropPx) {
		mMinCropPx = minCropPx;
	}

	public void setFixedAspectRatio(boolean fixAspectRatio) {
		mFixAspectRatio = fixAspectRatio;
		// The box is rebuilt at once, so switching the ratio on makes it square straight away.
		resetCropRect();
	}

	public void setIllegalListener(IllegalListener illegalListener) {
		mIllegalListener = illegalListener;
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		super.setImageBitmap(bitmap);
		// With the default 40, a 30×200 bitmap triggers the listener. The bitmap is still
		// displayed, but the crop box is not reset.
		if (bitmap != null && (bitmap.getWidth() < mMinCropPx || bitmap.getHeight() < mMinCropPx)) {
			if (mIllegalListener != null) {
				mIllegalListener.illegal("图片太小，请选择不小于" + mMinCropPx + "像素的图片");
			}
			return;
		}
		resetCropRect();
	}

	@Override
	public void setImageResource(int resId) {
		setImageBitmap(BitmapFactory.decodeResource(getResources(), resId));
	}

	/**
	 * Rotates the image clockwise by the given degrees; the crop box starts over.
	 */
	public void rotateImage(int degrees) {
		if (mBitmap == null) {
			return;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// The rotated bitmap goes through setImageBitmap, so the size check and the box reset
		// apply to its new dimensions. The last argument turns on filtering.
		setImageBitmap(Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true));
	}

	/**
	 * The part of the original image under the crop box.
	 */
	public Bitmap getCroppedImage() {
		// With no image, or before the first layout, the bitmap is returned uncropped (or null).
		if (mBitmap == null || mImageRect.width() <= 0) {
			return mBitmap;
		}
		// One scale fits both axes because FIT_CENTER scales uniformly. Example: a 1000px-wide
		// bitmap shown 500 wide gives scale 2, so a crop left of 60 over an image left of 10 gives
		// x = 100.
		float scale = mBitmap.getWidth() / mImageRect.width();
		int x = clamp((int) ((mCropRect.left - mImageRect.left) * scale), 0, mBitmap.getWidth() - 1);
		int y = clamp((int) ((mCropRect.top - mImageRect.top) * scale), 0, mBitmap.getHeight() - 1);
		// The clamps keep the region inside the bitmap and at least 1px in each direction, so
		// rounding at the edges cannot make createBitmap throw.
		int w = clamp(Math.round(mCropRect.width() * scale), 1, mBitmap.getWidth() - x);
		int h = clamp(Math.round(mCropRect.height() * scale), 1, mBitmap.getHeight() - y);
		return Bitmap.createBitmap(mBitmap, x, y, w, h);
	}

	private static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The box is reset only when size or position changed, so a plain relayout keeps the
		// user's box.
		if (changed) {
			resetCropRect();
		}
	}

	/**
	 * The crop box starts at 80% of the shown image, centred, and no smaller than minSide().
	 */
	private void resetCropRect() {
		if (mBitmap == null || getWidth() == 0) {
			return;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Repeats FIT_CENTER's placement. Example: a 600×800 content area and a 1200×900 bitmap
		// give scale min(0.5, 0.889) = 0.5, so the image is shown 600×450 with its top 175px below
		// the padding.
		float scale = Math.min((float) width / mBitmap.getWidth(), (float) height / mBitmap.getHeight());
		float w = mBitmap.getWidth() * scale;
		float h = mBitmap.getHeight() * scale;
		float left = getPaddingLeft() + (width - w) / 2;
		float top = getPaddingTop() + (height - h) / 2;
		mImageRect.set(left, top, left + w, top + h);
		// Continuing the example, the box starts at 480×360, or 360×360 with a fixed ratio.
		float cw = w * 0.8f;
		float ch = h * 0.8f;
		if (mFixAspectRatio) {
			cw = ch = Math.min(cw, ch);
		}
		cw = Math.max(cw, minSide());
		ch = Math.max(ch, minSide());
		mCropRect.set(mImageRect.centerX() - cw / 2, mImageRect.centerY() - ch / 2,
				mImageRect.centerX() + cw / 2, mImageRect.centerY() + ch / 2);
		invalidate();
	}

	/**
	 * The smallest crop box side on screen, minCropPx of the original image.
	 */
	private float minSide() {
		// Example: minCropPx 40 on a 1200-wide bitmap shown 600 wide gives 20 screen pixels. The
		// result is capped by the shorter shown side so that the box can always fit.
		return Math.min(mMinCropPx * mImageRect.width() / mBitmap.getWidth(),
				Math.min(mImageRect.width(), mImageRect.height()));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The box is empty until the first reset after layout.
		if (mBitmap == null || mCropRect.isEmpty()) {
			return;
		}
		// Four strips shade the image around the box: above it, below it, then to its left and
		// right.
		canvas.drawRect(mImageRect.left, mImageRect.top, mImageRect.right, mCropRect.top, mShadePaint);
		canvas.drawRect(mImageRect.left, mCropRect.bottom, mImageRect.right, mImageRect.bottom, mShadePaint);
		canvas.drawRect(mImageRect.left, mCropRect.top, mCropRect.left, mCropRect.bottom, mShadePaint);
		canvas.drawRect(mCropRect.right, mCropRect.top, mImageRect.right, mCropRect.bottom, mShadePaint);
		canvas.drawRect(mCropRect, mBorderPaint);
	}

	private int corner(float x, float y) {
		// The order matches mDragging's codes 1 to 4.
		float[][] corners = { { mCropRect.left, mCropRect.top }, { mCropRect.right, mCropRect.top },
				{ mCropRect.left, mCropRect.bottom }, { mCropRect.right, mCropRect.bottom } };
		for (int i = 0; i < 4; i++) {
			if (Math.abs(x - corners[i][0]) < mHandleRadius && Math.abs(y - corners[i][1]) < mHandleRadius) {
				return i + 1;
			}
		}
		// Corners are tested first, so a touch near a corner resizes the box rather than moving
		// it.
		return mCropRect.contains(x, y) ? 0 : -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false with no image leaves the touch to other views.
		if (mBitmap == null || mCropRect.isEmpty()) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// mLastX and mLastY are stored below for every event, so the first MOVE's delta is
			// measured from the DOWN point.
			mDragging = corner(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDragging == 0) {
				move(x - mLastX, y - mLastY);
			} else if (mDragging > 0) {
				resize(x, y);
			}
			invalidate();
			break;
		// UP, CANCEL and any other action end the drag. A DOWN outside the box returns false, so
		// this view gets no further events from that gesture.
		default:
			mDragging = -1;
			break;
		}
		mLastX = x;
		mLastY = y;
		return mDragging >= 0;
	}

	private void move(float dx, float dy) {
		// The delta is clamped so the box stays inside the image. Example: a box right edge at 590
		// with the image's right edge at 600 turns dx 25 into 10.
		dx = Math.max(mImageRect.left - mCropRect.left, Math.min(mImageRect.right - mCropRect.right, dx));
		dy = Math.max(mImageRect.top - mCropRect.top, Math.min(mImageRect.bottom - mCropRect.bottom, dy));
		mCropRect.offset(dx, dy);
	}

	/**
	 * Moves the dragged corner to (x, y) within the image, keeping the opposite corner fixed and the
	 * box no smaller than minSide(); with a fixed ratio both sides take the shorter length.
	 */
	private void resize(float x, float y) {
		// Codes 1 and 3 drag a left corner, codes 1 and 2 a top corner. The opposite corner stays
		// fixed.
		boolean left = mDragging == 1 || mDragging == 3;
		boolean top = mDragging == 1 || mDragging == 2;
		float fixedX = left ? mCropRect.right : mCropRect.left;
		float fixedY = top ? mCropRect.bottom : mCropRect.top;
		x = Math.max(mImageRect.left, Math.min(mImageRect.right, x));
		y = Math.max(mImageRect.top, Math.min(mImageRect.bottom, y));
		float min = minSide();
		// Example: dragging the left-top corner with the fixed right edge at 500 and x at 490
		// gives 10, which is raised to a minimum of 20, so the left edge goes to 480 rather than
		// under the finger.
		float w = Math.max(min, left ? fixedX - x : x - fixedX);
		float h = Math.max(min, top ? fixedY - y : y - fixedY);
		// The side is capped by the distance from the fixed edge to the image edge, so the box
		// stays inside the image.
		w = Math.min(w, left ? fixedX - mImageRect.left : mImageRect.right - fixedX);
		h = Math.min(h, top ? fixedY - mImageRect.top : mImageRect.bottom - fixedY);
		if (mFixAspectRatio) {
			w = h = Math.min(w, h);
		}
		mCropRect.set(left ? fixedX - w : fixedX, top ? fixedY - h : fixedY,
				left ? fixedX : fixedX + w, top ? fixedY : fixedY + h);
	}

	/**
	 * 图片不合要求时的回调
	 */
	public interface IllegalListener {
		void illegal(String illegal);
	}
}
