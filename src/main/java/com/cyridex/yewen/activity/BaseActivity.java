/*
 * Makes subclasses supply initWidget and setupWidget; when to call them is left to each subclass.
 */
package com.cyridex.yewen.activity;

import android.app.Activity;

/**
 * Base of the plain activities: each finds its views in initWidget() and sets them up in
 * setupWidget().
 */
public abstract class BaseActivity extends Activity {

	public abstract void initWidget();

	public abstract void setupWidget();
}
