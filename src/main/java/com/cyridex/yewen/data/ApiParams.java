/*
 * Wraps the HTTP library's request parameters so that keys, values and files can be added in one
 * chained expression.
 */
package com.cyridex.yewen.data;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;

/**
 * @ClassName: ApiParams
 * @Description: Request parameters that can be chained
 */
public class ApiParams extends RequestParams {

	public ApiParams() {
		super();
	}

	public ApiParams with(String key, String value) {
		put(key, value);
		return this;
	}

	/** A missing file is not added. */
	public ApiParams withFile(String key, File file) {
		try {
			put(key, file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return this;
	}

	/**
	 * Returns the parent's own string parameter map, not a copy. File parameters are not in it.
	 */
	public Map<String, String> getUrlParams() {
		return urlParams;
	}
}
