/*
 * Declares the callback that a messaging client implements to learn whether an outgoing message
 * was sent and to receive incoming messages.
 */
package com.cyridex.yewen.voip;

import com.hisun.phone.core.voice.model.im.InstanceMsg;

/**
 * 即时消息的回调
 */
public interface IMManager {

	interface IMMListener {
		/**
		 * @param status 1 发送成功，2 发送失败
		 */
		void onSendMessage(int status, InstanceMsg msg);

		void onReceiveMessage(InstanceMsg msg);
	}
}
