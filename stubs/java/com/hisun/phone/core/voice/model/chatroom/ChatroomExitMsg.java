/*
 * Stand-in for the CCP voice/IM SDK (which can't be had): members left the room.
 */
package com.hisun.phone.core.voice.model.chatroom;

public class ChatroomExitMsg extends ChatroomMsg {

	private static final long serialVersionUID = 1L;

	private final String[] whos;

	public ChatroomExitMsg(String[] whos) {
		this.whos = whos;
	}

	public String[] getWhos() {
		return whos;
	}
}
