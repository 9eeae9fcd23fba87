/*
 * Stand-in for the CCP voice/IM SDK (which can't be had): the description of a chat room.
 */
package com.hisun.phone.core.voice.model.chatroom;

import java.io.Serializable;

public class Chatroom implements Serializable {

	private static final long serialVersionUID = 1L;

	private String creator;
	private String joined;
	private String roomNo;
	private String roomName;
	private String square;
	private String validate;

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public void setJoined(String joined) {
		this.joined = joined;
	}

	public void setRoomNo(String roomNo) {
		this.roomNo = roomNo;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public void setSquare(String square) {
		this.square = square;
	}

	public void setValidate(String validate) {
		this.validate = validate;
	}
}
