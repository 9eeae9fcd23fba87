// Stand-in for the app's backend (which can't be had): one request as a command handler sees it.
package com.cyridex.stub.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Req {

	/** A file part of a multipart upload. */
	public static final class Part {
		public final String filename;
		public final byte[] data;

		Part(String filename, byte[] data) {
			this.filename = filename;
			this.data = data;
		}
	}

	public final String command;
	/** beanlist[0] (or the text fields of an upload), values as strings. */
	public final Map<String, String> params;
	/** beaninfo.id: the signed-in caller, "" when signed out. */
	public final String caller;
	public final String callerVoip;
	/** The file parts of an upload by field name ("pic", "audio"); empty otherwise. */
	public final Map<String, Part> files;

	Req(String command, Map<String, String> params, String caller, String callerVoip, Map<String, Part> files) {
		this.command = command;
		this.params = params;
		this.caller = caller == null ? "" : caller;
		this.callerVoip = callerVoip == null ? "" : callerVoip;
		this.files = files;
	}

	/** A param, trimmed; "" when absent. */
	public String get(String key) {
		String v = params.get(key);
		return v == null ? "" : v.trim();
	}

	public int getInt(String key, int dflt) {
		try {
			return Integer.parseInt(get(key));
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	/** The page the params pageindex (from 1) and pagecount (default 10) ask for. */
	public <T> List<T> page(List<T> all) {
		int count = Math.max(1, getInt("pagecount", 10));
		int from = (Math.max(1, getInt("pageindex", 1)) - 1) * count;
		if (from >= all.size())
			return new ArrayList<T>();
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + count)));
	}
}
