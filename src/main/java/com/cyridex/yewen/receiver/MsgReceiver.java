/*
 * Stores incoming instant messages delivered by a custom broadcast and forwards them to registered
 * listeners. For text and attachment messages, it uses CCPSqliteManager to check whether the
 * message id is already stored. It builds a conversation key from the local VoIP id and the other
 * party, saves a new IMessageInfo, and then calls every IMManager.IMMListener in the static list.
 * Duplicate messages, messages with missing fields and messages that do not involve the local VoIP
 * id are dropped without any listener being called.
 */
package com.cyridex.yewen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.hisun.phone.core.voice.model.im.IMAttachedMsg;
import com.hisun.phone.core.voice.model.im.IMTextMsg;
import com.hisun.phone.core.voice.model.im.InstanceMsg;
import com.cyridex.yewen.model.IMessageInfo;
import com.cyridex.yewen.utils.TextUtils;
import com.cyridex.yewen.voip.CCPConfig;
import com.cyridex.yewen.voip.CCPSqliteManager;
import com.cyridex.yewen.voip.IMManager;

import java.util.ArrayList;
import java.util.List;

public class MsgReceiver extends BroadcastReceiver {
	/**
	 * A static list shared by every receiver instance; callers add and remove listeners directly,
	 * and each stored message is passed to all of them.
	 */
	public static List<IMManager.IMMListener> mListener = new ArrayList<IMManager.IMMListener>();

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only this action is handled, and any other action is ignored; the comparison fails with
		// an exception if the intent has no action.
		if (intent.getAction().equals("com.cyridex.yewen.INTENT_IM_RECIVE")) {
			Bundle extras = intent.getExtras();
			if (null == extras) {
				return;
			}
			if (extras.containsKey("RECEIVE_MSG")) {
				InstanceMsg instanceMsg = (InstanceMsg) extras
						.getSerializable("RECEIVE_MSG");

				if (instanceMsg == null) {
					return;
				}
				if (instanceMsg instanceof IMAttachedMsg
						|| instanceMsg instanceof IMTextMsg) {

					try {
						if (instanceMsg instanceof IMTextMsg) {
							IMTextMsg textMsg = (IMTextMsg) instanceMsg;
							// A non-empty id means the message was already stored, so nothing is
							// inserted and no listener is called; this keeps a repeated delivery
							// from being saved twice.
							String id = CCPSqliteManager.getInstance().isExistsIMmessageId(
									textMsg.getMsgId());
							IMessageInfo msgDetailEntity = null;
							if (TextUtils.isEmpty(id)) {
								String sender = textMsg.getSender();
								String content = textMsg.getMessage();
								String receiver = textMsg.getReceiver();
								// A text message without sender, content or receiver is dropped
								// before anything is written.
								if (TextUtils.isEmpty(sender)
										|| TextUtils.isEmpty(content)
										|| TextUtils.isEmpty(receiver)) {
									return;
								}
								String sessionId = null;
								String voip = CCPConfig.getVoIP_ID();
								// The session id always starts with the local VoIP id: if the
								// local id is "A" and the other party is "B", the session is "A_B"
								// whether A sent the message or received it. A message in which
								// neither side is "A" is dropped.
								if (voip.equals(sender)) {
									sessionId = voip + "_" + receiver;
								} else if (voip.equals(receiver)) {
									sessionId = voip + "_" + sender;
								} else
									return;
								msgDetailEntity = IMessageInfo
										.getIMItemMessageByReceived(
												textMsg.getMsgId(), sessionId,
												sender, content);
								// Stored as unread (0).
								msgDetailEntity.setReadStatus(0);
								msgDetailEntity.setDateCreated(textMsg
										.getDateCreated());
								msgDetailEntity.setUserData(textMsg
										.getUserData());
								msgDetailEntity.setGroupSender(textMsg
										.getSender());
								msgDetailEntity.setGroupReceiver(voip);
								CCPSqliteManager.getInstance().insertIMMessage(
										msgDetailEntity);
								// Listeners receive the original InstanceMsg, not the stored
								// IMessageInfo, and only after the insert has run.
								for (IMManager.IMMListener imm : mListener) {
									imm.onReceiveMessage(instanceMsg);
								}
							}
						} else if (instanceMsg instanceof IMAttachedMsg) {
							IMAttachedMsg attachedMsg = (IMAttachedMsg) instanceMsg;
							String id = CCPSqliteManager.getInstance().isExistsIMmessageId(
									attachedMsg.getMsgId());
							if (TextUtils.isEmpty(id)) {
								String sender = attachedMsg.getSender();
								String receiver = attachedMsg.getReceiver();
								String sessionId = null;
								String voip = CCPConfig.getVoIP_ID();
								// Unlike the text branch, sender and receiver are not checked for
								// emptiness here, so a null sender reaches voip.equals and simply
								// fails to match.
								if (voip.equals(sender)) {
									sessionId = voip + "_" + receiver;
								} else if (voip.equals(receiver)) {
									sessionId = voip + "_" + sender;
								} else
									return;

								IMessageInfo mediaMessageByReceived = IMessageInfo
										.getIMItemMediaMessageByReceived(
												attachedMsg.getMsgId(),
												sessionId, sender);

								mediaMessageByReceived
										.setFileUrl(attachedMsg.getFileUrl());
								mediaMessageByReceived
										.setDateCreated(attachedMsg
												.getDateCreated());
								mediaMessageByReceived.setUserData(attachedMsg
										.getUserData());
								mediaMessageByReceived.setGroupSender(sender);
								mediaMessageByReceived.setGroupReceiver(voip);
								CCPSqliteManager.getInstance().insertIMMessage(
										mediaMessageByReceived);
								for (IMManager.IMMListener imm : mListener) {
									imm.onReceiveMessage(instanceMsg);
								}
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
