/*
 * Stand-in for the CCP voice/IM SDK (which can't be had): a text message.
 */
package com.hisun.phone.core.voice.model.im;

public class IMTextMsg extends InstanceMsg {

	private static final long serialVersionUID = 1L;

	private final String message;

	public IMTextMsg(String msgId, String sender, String receiver, String message, String dateCreated,
			String userData) {
		super(msgId, sender, receiver, dateCreated, userData);
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
