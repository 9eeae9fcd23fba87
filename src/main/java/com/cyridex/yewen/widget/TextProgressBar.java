/*
 * A horizontal progress bar that draws a centred label over its own drawing. The label is the text
 * attribute from the layout if one was given; otherwise it is the whole-number percentage of
 * progress.
 */
package com.cyridex.yewen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 横向进度条，进度上居中显示布局中android:text给出的文字，没有时显示百分比
 */
public class TextProgressBar extends ProgressBar {

	private CharSequence mText;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TextProgressBar(Context context) {
		this(context, null);
	}

	public TextProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		if (attrs != null) {
			// The raw attribute string is read once here and is never changed afterwards.
			mText = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
		}
		mPaint.setColor(0xFF333333);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		String text = mText != null ? mText.toString()
				: (getMax() > 0 ? getProgress() * 100 / getMax() : 0) + "%";
		// Ascent is negative, so this centres the text's height on the middle. Example: a height
		// of 40, ascent -13 and descent 3 give y = 20 + 5 = 25.
		float y = getHeight() / 2 - (mPaint.descent() + mPaint.ascent()) / 2;
		canvas.drawText(text, getWidth() / 2, y, mPaint);
	}
}
