/*
 * Gives fragment activities the display size in pixels, the display density and the shared image
 * loader. The size fields are filled only during onCreate, so subclasses may read them only after
 * super.onCreate. ImageBrowserActivity depends on this when it decodes an image at screen size.
 */
package com.cyridex.yewen.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Base of the fragment activities: screen size and density are set in onCreate; each subclass
 * finds its views in initWidget() and sets them up in setupWidget().
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

	protected int mScreenWidth;

	protected int mScreenHeight;

	protected float mDensity;

	/**
	 * The single loader instance returned by ImageLoader.getInstance, shared by every subclass.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Width and height are those of the orientation at creation time.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		mScreenWidth = metrics.widthPixels;
		mScreenHeight = metrics.heightPixels;
		mDensity = metrics.density;
	}

	public abstract void initWidget();

	public abstract void setupWidget();
}
