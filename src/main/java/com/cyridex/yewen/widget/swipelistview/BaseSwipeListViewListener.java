/*
 * No-op callbacks that SwipeListView calls once a row has finished opening or closing; subclasses
 * override only the ones they need.
 */
package com.cyridex.yewen.widget.swipelistview;

/**
 * SwipeListView的监听器，默认什么都不做，按需重写
 */
public class BaseSwipeListViewListener {

	public void onOpened(int position) {
	}

	public void onClosed(int position) {
	}
}
