/*
 * Shows each array element's toString() on a wheel; the value reported for a slot is its index,
 * not anything taken from the element.
 */
package com.cyridex.yewen.widget.time_dialog;

/**
 * 数组数据的滚轮适配器；getItemint返回下标
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	private T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public String getItem(int index) {
		return items[index].toString();
	}

	@Override
	public int getItemint(int index) {
		return index;
	}
}
