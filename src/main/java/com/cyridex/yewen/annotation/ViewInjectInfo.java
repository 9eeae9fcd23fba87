/*
 * Pairs a value with a parentId; equals matches value by reference identity and parentId by
 * number.
 */
package com.cyridex.yewen.annotation;

public class ViewInjectInfo {
	
	public Object value;
	public int parentId;

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof ViewInjectInfo))
			return false;

		ViewInjectInfo that = (ViewInjectInfo) o;
		return this.parentId == that.parentId && this.value == that.value;
	}

	@Override
	public int hashCode() {
		// value must be non-null before hashing, or this line throws.
		int result = this.value.hashCode();
		result = 31 * result + this.parentId;
		return result;
	}
}
