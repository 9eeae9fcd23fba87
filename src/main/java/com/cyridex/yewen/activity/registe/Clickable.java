/*
 * A ClickableSpan that forwards clicks on its text to the listener given at construction; the
 * listener receives the widget holding the text.
 */
package com.cyridex.yewen.activity.registe;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 可点击的文字, 点击时交给 listener
 */
public class Clickable extends ClickableSpan {

	private final View.OnClickListener mListener;

	public Clickable(View.OnClickListener l) {
		mListener = l;
	}

	@Override
	public void onClick(View widget) {
		mListener.onClick(widget);
	}
}
