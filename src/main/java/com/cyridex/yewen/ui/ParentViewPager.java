/*
 * ViewPager subclass that only provides the two standard constructors, so it can be declared in
 * XML and behaves exactly like ViewPager.
 */
package com.cyridex.yewen.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 外层的ViewPager，各页是Fragment
 */
public class ParentViewPager extends ViewPager {

	public ParentViewPager(Context context) {
		super(context);
	}

	public ParentViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
