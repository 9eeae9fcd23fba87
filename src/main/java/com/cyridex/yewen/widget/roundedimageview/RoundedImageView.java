/*
 * Clips the ImageView's normal drawing to a rounded rectangle over the padded content area. The
 * radius is half the shorter side, so a square view shows a circle and a 100×60 view gets a radius
 * of 30.
 */
package com.cyridex.yewen.widget.roundedimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片：图片裁成圆角，圆角半径为短边的一半
 */
public class RoundedImageView extends ImageView {

	private Path mPath = new Path();
	private RectF mRect = new RectF();

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
		float radius = Math.min(mRect.width(), mRect.height()) / 2;
		mPath.reset();
		mPath.addRoundRect(mRect, radius, radius, Path.Direction.CW);
		// save and restore limit the clip to this view's own drawing.
		canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
