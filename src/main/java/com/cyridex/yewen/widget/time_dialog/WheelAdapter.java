/*
 * What WheelView reads from its data: how many items there are, the text drawn for an index, and
 * that index's int value.
 */
package com.cyridex.yewen.widget.time_dialog;

/**
 * 滚轮的数据
 */
public interface WheelAdapter {

	int getItemsCount();

	/**
	 * The text shown for the item.
	 */
	String getItem(int index);

	/**
	 * The item's value as an int.
	 */
	int getItemint(int index);
}
