/*
 * Stand-in for the CCP voice/IM SDK (which can't be had): a notice sent to the members of a chat
 * room.
 */
package com.hisun.phone.core.voice.model.chatroom;

import java.io.Serializable;

public abstract class ChatroomMsg implements Serializable {

	private static final long serialVersionUID = 1L;
}
