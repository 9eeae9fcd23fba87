/*
 * Marks a field with a required int id and a ResType, both kept at run time for reflection to
 * read.
 */
package com.cyridex.yewen.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @ClassName: ResInject
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ResInject {
	
	int id();

	ResType type();
}
