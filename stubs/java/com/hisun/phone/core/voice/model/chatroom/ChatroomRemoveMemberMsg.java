/*
 * Stand-in for the CCP voice/IM SDK (which can't be had): the creator removed a member from the
 * room.
 */
package com.hisun.phone.core.voice.model.chatroom;

public class ChatroomRemoveMemberMsg extends ChatroomMsg {

	private static final long serialVersionUID = 1L;

	private final String roomNo;
	private final String who;

	public ChatroomRemoveMemberMsg(String roomNo, String who) {
		this.roomNo = roomNo;
		this.who = who;
	}

	public String getRoomNo() {
		return roomNo;
	}

	public String getWho() {
		return who;
	}
}
