/*
 * Stand-in for the CCP voice/IM SDK (which can't be had): the creator dismissed the room.
 */
package com.hisun.phone.core.voice.model.chatroom;

public class ChatroomDismissMsg extends ChatroomMsg {

	private static final long serialVersionUID = 1L;

	private final String roomNo;

	public ChatroomDismissMsg(String roomNo) {
		this.roomNo = roomNo;
	}

	public String getRoomNo() {
		return roomNo;
	}
}
