// Stand-in for the app's backend (which can't be had): a handler's answer, sent as the envelope
// EntityUtils parses: {"command", "beanlist", "rescode", "msg"}.
package com.cyridex.stub.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Reply {

	/** ResponseInfo.CODE_SUCESS */
	public static final int OK = 0;
	/** ResponseInfo.CODE_ERROR */
	public static final int ERROR = 1;

	public final int rescode;
	public final String msg;
	public final List<Object> beanlist;

	public Reply(int rescode, String msg, List<?> beanlist) {
		this.rescode = rescode;
		this.msg = msg == null ? "" : msg;
		this.beanlist = beanlist == null ? new ArrayList<Object>() : new ArrayList<Object>(beanlist);
	}

	public static Reply ok(String msg, List<?> beans) {
		return new Reply(OK, msg, beans);
	}

	public static Reply ok(String msg, Object... beans) {
		return new Reply(OK, msg, Arrays.asList(beans));
	}

	public static Reply error(String msg) {
		return new Reply(ERROR, msg, null);
	}
}
