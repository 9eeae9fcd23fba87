/*
 * Draws a vertical wheel of adapter items and changes the selected index as the finger drags.
 * Touch moves add up in scrollOffset; scroll() turns each half row of travel into one step of
 * currentItem and keeps the rest, and onDraw paints items around currentItem shifted by that
 * offset. Row height follows the text size, which also sets the measured height, so settextsize
 * asks for a new layout. On release the offset drops to 0, which snaps the current item back to
 * the centre.
 */
package com.cyridex.yewen.widget.time_dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滚轮选择器：显示当前项及上下各两项，上下拖动换项，当前项在中间的两条线之间，标签画在当前项右边。
 * cyclic时首尾相接。
 */
public class WheelView extends View {

	/**
	 * Five rows are measured; onDraw also paints one row above and one below, so a row partly
	 * scrolled into view is still drawn.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private String label;
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint linePaint = new Paint();
	/**
	 * Drag in pixels not yet turned into an item step; after each scroll() it is at most half a
	 * row either way.
	 */
	private float scrollOffset;
	private float lastY;

	public WheelView(Context context) {
		super(context);
		init();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(0xFFEF538D);
		linePaint.setStrokeWidth(2);
		settextsize(20);
	}

	/**
	 * Text size in sp.
	 */
	public void settextsize(int size) {
		// Converts sp to px with scaledDensity: 20 sp at scaledDensity 2 gives 40 px text and 80
		// px rows.
		textPaint.setTextSize(size * getResources().getDisplayMetrics().scaledDensity);
		requestLayout();
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Every new adapter starts again at its first item.
		currentItem = 0;
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	private int itemHeight() {
		return (int) (textPaint.getTextSize() * 2);
	}

	private int count() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With 40 px text, five 80 px rows make 400 px plus padding; resolveSize lets the parent's
		// spec cap or override it.
		int height = itemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int itemHeight = itemHeight();
		float center = getHeight() / 2f;
		canvas.drawLine(0, center - itemHeight / 2f, getWidth(), center - itemHeight / 2f, linePaint);
		canvas.drawLine(0, center + itemHeight / 2f, getWidth(), center + itemHeight / 2f, linePaint);
		int count = count();
		// Shift from a row's centre line to the text baseline that centres the glyphs vertically.
		float baseline = -(textPaint.descent() + textPaint.ascent()) / 2;
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (cyclic && count > 0) {
				// The double modulo keeps negative indices in range: with 10 items, index -1
				// becomes 9.
				index = (index % count + count) % count;
			}
			// Without cyclic, the slots before the first item or after the last stay empty.
			if (index < 0 || index >= count) {
				continue;
			}
			float y = center + i * itemHeight + scrollOffset;
			textPaint.setColor(i == 0 ? 0xFF222222 : 0xFF999999);
			canvas.drawText(adapter.getItem(index), getWidth() / 2f, y + baseline, textPaint);
			if (i == 0 && label != null) {
				float right = getWidth() / 2f + textPaint.measureText(adapter.getItem(index)) / 2;
				canvas.drawText(label, right + textPaint.measureText(label) / 2, y + baseline, textPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Keeps parents such as a scrolling container from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			scroll(event.getY() - lastY);
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			scrollOffset = 0;
			invalidate();
			break;
		}
		return true;
	}

	/**
	 * Moving down by half an item brings the previous item to the centre, moving up the next one.
	 */
	private void scroll(float dy) {
		int itemHeight = itemHeight();
		int count = count();
		if (count == 0) {
			return;
		}
		scrollOffset += dy;
		// Each pass moves one item once the offset is past half a row and takes off a full row:
		// with 80 px rows, a 100 px drag down selects the previous item and leaves +20.
		while (scrollOffset > itemHeight / 2f) {
			// At the ends of a non-cyclic wheel the extra drag is dropped, not stored.
			if (!cyclic && currentItem == 0) {
				scrollOffset = 0;
				break;
			}
			currentItem = (currentItem - 1 + count) % count;
			scrollOffset -= itemHeight;
		}
		while (scrollOffset < -itemHeight / 2f) {
			if (!cyclic && currentItem >= count - 1) {
				scrollOffset = 0;
				break;
			}
			currentItem = (currentItem + 1) % count;
			scrollOffset += itemHeight;
		}
		invalidate();
	}
}
