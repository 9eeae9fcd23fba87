/*
 * Stand-in for the CCP voice/IM SDK (which can't be had): a message carrying a file, given to the
 * receiver as a URL.
 */
package com.hisun.phone.core.voice.model.im;

public class IMAttachedMsg extends InstanceMsg {

	private static final long serialVersionUID = 1L;

	private final String fileUrl;

	public IMAttachedMsg(String msgId, String sender, String receiver, String fileUrl, String dateCreated,
			String userData) {
		super(msgId, sender, receiver, dateCreated, userData);
		this.fileUrl = fileUrl;
	}

	public String getFileUrl() {
		return fileUrl;
	}
}
