/*
 * Holds the summary row for one chat session. The four stored values are fixed at construction,
 * while the other user and the selection flag are filled in later.
 */
package com.cyridex.yewen.model;

/**
 * 一个会话：本地消息库中一个sessionId（"我的voip_对方voip"）的最后一条消息、时间和未读数，对方用户由界面查到后设置。
 */
public class IMConversationInfo extends EntityInfo {

	private static final long serialVersionUID = 1L;

	private final String id;
	private final String recentMessage;
	private final String dateCreated;
	private final String unReadNum;
	private UserInfo user;
	/**
	 * Starts false; the constructor does not set it.
	 */
	private boolean selected;

	public IMConversationInfo(String sessionId, String recentMessage, String dateCreated, String unReadNum) {
		this.id = sessionId;
		this.recentMessage = recentMessage;
		this.dateCreated = dateCreated;
		this.unReadNum = unReadNum;
	}

	/** 会话ID，也是删除会话的键 */
	public String getId() {
		return id;
	}

	/** "我的voip_对方voip" */
	public String getContact() {
		// Returns the same session id as getId, without splitting it into the two parties.
		return id;
	}

	public String getRecentMessage() {
		return recentMessage;
	}

	public String getDateCreated() {
		return dateCreated;
	}

	public String getUnReadNum() {
		return unReadNum;
	}

	public UserInfo getUser() {
		return user;
	}

	public void setUser(UserInfo user) {
		this.user = user;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
