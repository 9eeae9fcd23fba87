/*
 * Stand-in for the CCP voice/IM SDK (which can't be had): members joined the room.
 */
package com.hisun.phone.core.voice.model.chatroom;

public class ChatroomJoinMsg extends ChatroomMsg {

	private static final long serialVersionUID = 1L;

	private final String[] whos;

	public ChatroomJoinMsg(String[] whos) {
		this.whos = whos;
	}

	public String[] getWhos() {
		return whos;
	}
}
