/*
 * Fills each ViewInject field of the activity's own class with the view found by its id, so it
 * must run after the activity's content view is set.
 */
package com.cyridex.yewen.annotation;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

/**
 * @ClassName: AnnotationUtils
 * @Description: Sets the activity's fields marked with ViewInject to their views
 */
public class AnnotationUtils {

	public static void inject(Activity activity) {
		// getDeclaredFields covers only this class, not fields inherited from a superclass.
		for (Field field : activity.getClass().getDeclaredFields()) {
			ViewInject viewInject = field.getAnnotation(ViewInject.class);
			if (viewInject == null) {
				continue;
			}
			View view;
			// A non-zero parentId searches inside that parent first. A missing parent makes the
			// call throw NullPointerException, while a missing child leaves the field null.
			if (viewInject.parentId() != 0) {
				view = activity.findViewById(viewInject.parentId()).findViewById(viewInject.value());
			} else {
				view = activity.findViewById(viewInject.value());
			}
			try {
				field.setAccessible(true);
				field.set(activity, view);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
