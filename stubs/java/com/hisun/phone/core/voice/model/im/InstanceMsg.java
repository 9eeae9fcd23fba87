/*
 * Stand-in for the CCP voice/IM SDK (which can't be had): an instant message between two voip
 * accounts.
 */
package com.hisun.phone.core.voice.model.im;

import java.io.Serializable;

public abstract class InstanceMsg implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String msgId;
	private final String sender;
	private final String receiver;
	private final String dateCreated;
	private final String userData;

	protected InstanceMsg(String msgId, String sender, String receiver, String dateCreated, String userData) {
		this.msgId = msgId;
		this.sender = sender;
		this.receiver = receiver;
		this.dateCreated = dateCreated;
		this.userData = userData;
	}

	public String getMsgId() {
		return msgId;
	}

	public String getSender() {
		return sender;
	}

	public String getReceiver() {
		return receiver;
	}

	/** "yyyy-MM-dd HH:mm:ss" */
	public String getDateCreated() {
		return dateCreated;
	}

	public String getUserData() {
		return userData;
	}
}
