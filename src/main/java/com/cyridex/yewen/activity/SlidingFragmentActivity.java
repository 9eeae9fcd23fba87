/*
 * The window content is a SlidingMenu created in onCreate. The setContentView overloads and
 * setBehindContentView put views into its content part and menu part, so they work only after
 * super.onCreate. toggle asks the menu which part is showing and switches to the other.
 */
package com.cyridex.yewen.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.cyridex.yewen.widget.slidingmenu.SlidingMenu;

/**
 * 带侧滑菜单的FragmentActivity：窗口内容是一个SlidingMenu，setContentView放进它的内容区，
 * setBehindContentView放进它的菜单区。
 */
public abstract class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu mSlidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
		// Calls super so the menu itself becomes the window content instead of being routed into
		// setContent.
		super.setContentView(mSlidingMenu);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflated with no parent, so the layout_ attributes on the XML root are not applied.
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		mSlidingMenu.setContent(view);
	}

	public void setBehindContentView(int layoutResID) {
		mSlidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, null));
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	public void toggle() {
		if (mSlidingMenu.isMenuShowing()) {
			mSlidingMenu.showContent();
		} else {
			mSlidingMenu.showMenu();
		}
	}

	public abstract void initWidget();

	public abstract void setupWidget();
}
