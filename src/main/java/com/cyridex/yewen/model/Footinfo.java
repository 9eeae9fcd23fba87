/*
 * Holds one footprint entry, read-only: action code, user, title, time and content.
 */
package com.cyridex.yewen.model;

/**
 * 足迹
 */
public class Footinfo extends EntityInfo {

	/**
	 * action is kept as a string of digits, so comparing it needs a string comparison or a parse
	 * first.
	 */
	private String action;// 动作类型，数字串
	private String userid;// 用户id
	private String username;// 昵称
	private String avatarsurl;// 头像
	private String title;// 标题
	private String time;// 时间
	private String content;// 内容，图片时为逗号分隔的地址

	public String getAction() {
		return action;
	}

	public String getUserid() {
		return userid;
	}

	public String getUsername() {
		return username;
	}

	public String getAvatarsurl() {
		return avatarsurl;
	}

	public String getTitle() {
		return title;
	}

	public String getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}

}
