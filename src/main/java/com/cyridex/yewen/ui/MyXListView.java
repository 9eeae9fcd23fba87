/*
 * XListView subclass that adds two calls to hide or show its footer view.
 */
package com.cyridex.yewen.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * XListView whose footer can be hidden until there is something to load.
 */
public class MyXListView extends XListView {

	public MyXListView(Context context) {
		super(context);
	}

	public MyXListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * GONE removes the footer from layout, not just from view; visibleview() puts it back.
	 */
	public void hideview() {
		getmFooterView().setVisibility(View.GONE);
	}

	public void visibleview() {
		getmFooterView().setVisibility(View.VISIBLE);
	}
}
