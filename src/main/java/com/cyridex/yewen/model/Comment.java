/*
 * Holds one comment on a picture: its id, the commenter's id, nickname and avatar, the text and
 * the time.
 */
package com.cyridex.yewen.model;

/**
 * 图片评论
 */
public class Comment extends EntityInfo {

	private long commentid;// 评论id
	/**
	 * userid has a setter but no getter, and commentid has a getter but no setter, so outside code
	 * can only write the commenter id and only read the comment id.
	 */
	private int userid;// 评论人id
	private String username;// 评论人昵称
	private String avatarsurl;// 评论人头像
	private String content;// 评论内容
	private String createtime;// 评论时间

	public long getCommentid() {
		return commentid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAvatarsurl() {
		return avatarsurl;
	}

	public void setAvatarsurl(String avatarsurl) {
		this.avatarsurl = avatarsurl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

}
