/*
 * Holds a system notice's title, time and content as sent by the server. It also holds a text and
 * a count that have only setters, so this class cannot return them.
 */
package com.cyridex.yewen.model;

/**
 * 系统消息
 */
public class SystemMsgInfo extends EntityInfo {

	private String title;// 标题
	private String createtime;// 时间
	private String dateurl;// 内容
	private String text;// 本地保存的文字
	private int frequency;// 次数

	public String getTitle() {
		return title;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getDateurl() {
		return dateurl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

}
