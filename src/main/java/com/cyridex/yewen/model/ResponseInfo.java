/*
 * Holds the common envelope of every JSON reply: command, a raw bean list, a result code and a
 * message.
 */
package com.cyridex.yewen.model;

import java.util.List;

/**
 * 所有JSON数据返回对象
 */
public class ResponseInfo {

	/**
	 * rescode equals CODE_SUCESS (0) on success; CODE_ERROR (1) marks an error.
	 */
	public static final int CODE_SUCESS = 0;
	public static final int CODE_ERROR = 1;

	private String command;
	private List beanlist;
	private int rescode;
	private String msg;

	public ResponseInfo() {
	}

	public String getCommand() {
		return command;
	}

	public List getBeanlist() {
		return beanlist;
	}

	public int getRescode() {
		return rescode;
	}

	public void setRescode(int rescode) {
		this.rescode = rescode;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

}
