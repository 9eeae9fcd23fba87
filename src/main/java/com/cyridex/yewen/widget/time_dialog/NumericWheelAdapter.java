/*
 * Wheel items for every integer from minValue to maxValue inclusive, where index 0 maps to
 * minValue.
 */
package com.cyridex.yewen.widget.time_dialog;

/**
 * minValue到maxValue(含)的整数滚轮适配器。format是String.format的格式，不含%时显示数字本身
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;
	private String format;

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		// The count is inclusive at both ends: 1 to 12 gives 12 items.
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		int value = getItemint(index);
		// With format "%02d", 5 shows as "05"; a null format, or one without %, shows plain
		// digits.
		return format != null && format.contains("%") ? String.format(format, value) : Integer.toString(value);
	}

	@Override
	public int getItemint(int index) {
		return minValue + index;
	}
}
