/*
 * Models one chat message and builds new ones through four factories, for sent or received text
 * and image messages. All four go through create, which stamps type, content type name, session
 * id, current time and read status; each factory then adds its own fields. Media paths, addresses
 * and profile fields are filled later through setters. The default constructor plus setters is the
 * other way to fill an object, field by field.
 */
package com.cyridex.yewen.model;

import com.cyridex.yewen.utils.DateUtils;

/**
 * 一条即时消息（本地消息库的一行）。sessionId为"我的voip_对方voip"；messageType为CONTENT_TYPE的名字；
 * readStatus 0未读、1已读；imState 发送：0发送中、1成功、2失败、3送达，接收：3已读。
 */
public class IMessageInfo extends EntityInfo {

	private static final long serialVersionUID = 1L;

	public enum MESSAGE_TYPE {
		RECEIVER, SEND
	}

	public enum CONTENT_TYPE {
		TEXT, IMAGE, VOICE, MAP
	}

	private String messageId;
	private String sessionId;
	private MESSAGE_TYPE type;
	/**
	 * Stored as the CONTENT_TYPE constant's name string, such as "TEXT" or "IMAGE", so compare it
	 * with that constant's name() rather than with the enum itself.
	 */
	private String messageType;
	private String messageContent;
	private String filePath;
	private String fileUrl;
	private String userData;
	private String dateCreated;
	private int readStatus;
	private int imState;
	private String groupSender;
	private String groupReceiver;
	private String senderUid;
	private String senderProfile;
	private String receiverUid;
	private String receiverProfile;

	private static IMessageInfo create(MESSAGE_TYPE type, CONTENT_TYPE contentType, String sessionId) {
		IMessageInfo info = new IMessageInfo();
		info.type = type;
		info.messageType = contentType.name();
		info.sessionId = sessionId;
		// The time comes from DateUtils at the moment the object is built, not from the message
		// itself.
		info.dateCreated = DateUtils.getIMDateCreate();
		// Sent messages start read (1) and received ones unread (0). For example,
		// getIMItemMessageBySend(0, sid, "hi") gives type SEND, messageType "TEXT", readStatus 1,
		// imState 0 and content "hi".
		info.readStatus = type == MESSAGE_TYPE.SEND ? 1 : 0;
		return info;
	}

	public static IMessageInfo getIMItemMessageBySend(int imState, String sessionId, String text) {
		// A sent message has no messageId until setMessageId is called.
		IMessageInfo info = create(MESSAGE_TYPE.SEND, CONTENT_TYPE.TEXT, sessionId);
		info.imState = imState;
		info.messageContent = text;
		return info;
	}

	public static IMessageInfo getIMItemMediaMessageBySend(int imState, String sessionId) {
		// An image message leaves messageContent null; its file path or address comes later
		// through setFilePath or setFileUrl.
		IMessageInfo info = create(MESSAGE_TYPE.SEND, CONTENT_TYPE.IMAGE, sessionId);
		info.imState = imState;
		return info;
	}

	public static IMessageInfo getIMItemMessageByReceived(String messageId, String sessionId, String sender,
			String text) {
		IMessageInfo info = create(MESSAGE_TYPE.RECEIVER, CONTENT_TYPE.TEXT, sessionId);
		// The received factories store the sender in groupSender and never set imState, so it
		// stays 0.
		info.messageId = messageId;
		info.groupSender = sender;
		info.messageContent = text;
		return info;
	}

	public static IMessageInfo getIMItemMediaMessageByReceived(String messageId, String sessionId, String sender) {
		IMessageInfo info = create(MESSAGE_TYPE.RECEIVER, CONTENT_TYPE.IMAGE, sessionId);
		info.messageId = messageId;
		info.groupSender = sender;
		return info;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public MESSAGE_TYPE getType() {
		return type;
	}

	public void setType(MESSAGE_TYPE type) {
		this.type = type;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getUserData() {
		return userData;
	}

	public void setUserData(String userData) {
		this.userData = userData;
	}

	public String getDateCreated() {
		return dateCreated;
	}

	public void setDateCreated(String dateCreated) {
		this.dateCreated = dateCreated;
	}

	public int getReadStatus() {
		return readStatus;
	}

	public void setReadStatus(int readStatus) {
		this.readStatus = readStatus;
	}

	public int getImState() {
		return imState;
	}

	public void setImState(int imState) {
		this.imState = imState;
	}

	public String getGroupSender() {
		return groupSender;
	}

	public void setGroupSender(String groupSender) {
		this.groupSender = groupSender;
	}

	public String getGroupReceiver() {
		return groupReceiver;
	}

	public void setGroupReceiver(String groupReceiver) {
		this.groupReceiver = groupReceiver;
	}

	public String getSenderUid() {
		return senderUid;
	}

	public void setSenderUid(String senderUid) {
		this.senderUid = senderUid;
	}

	public String getSenderProfile() {
		return senderProfile;
	}

	public void setSenderProfile(String senderProfile) {
		this.senderProfile = senderProfile;
	}

	public String getReceiverUid() {
		return receiverUid;
	}

	public void setReceiverUid(String receiverUid) {
		this.receiverUid = receiverUid;
	}

	public String getReceiverProfile() {
		return receiverProfile;
	}

	public void setReceiverProfile(String receiverProfile) {
		this.receiverProfile = receiverProfile;
	}
}
