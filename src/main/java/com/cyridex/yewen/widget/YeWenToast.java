/*
 * Declares an empty class with no members of its own.
 */
package com.cyridex.yewen.widget;

public class YeWenToast {
}
