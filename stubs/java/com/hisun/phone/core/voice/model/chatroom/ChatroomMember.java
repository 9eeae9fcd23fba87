/*
 * Stand-in for the CCP voice/IM SDK (which can't be had): a member of a chat room; type "1" is its
 * creator, "0" anyone else.
 */
package com.hisun.phone.core.voice.model.chatroom;

import java.io.Serializable;

public class ChatroomMember implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String number;
	private final String type;

	public ChatroomMember(String number, String type) {
		this.number = number;
		this.type = type;
	}

	public String getNumber() {
		return number;
	}
}
