/*
 * Subtracts doubles by way of their decimal strings, to avoid binary rounding leftovers.
 */
package com.cyridex.yewen.utils;

import java.math.BigDecimal;

/**
 * 精确的浮点运算
 */
public class MathUtils {

	/** v1 - v2 */
	public static double sub(double v1, double v2) {
		// Double.toString gives the shortest decimal form. For example 0.3 - 0.1 yields 0.2 rather
		// than 0.19999999999999998.
		return new BigDecimal(Double.toString(v1)).subtract(
				new BigDecimal(Double.toString(v2))).doubleValue();
	}
}
