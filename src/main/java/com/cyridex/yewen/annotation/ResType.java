/*
 * Lists the resource kinds used by resource injection: drawable, string, color, dimension.
 */
package com.cyridex.yewen.annotation;

/**
 * @ClassName: ResType
 * @Description: Resource kinds for ResInject
 */
public enum ResType {
	Drawable, String, Color, Dimension
}
