/*
 * Stand-in for the CCP voice/IM SDK (which can't be had): the events a signed-in Device reports,
 * all on the main looper.
 */
package com.hisun.phone.core.voice;

import com.hisun.phone.core.voice.model.chatroom.ChatroomMember;
import com.hisun.phone.core.voice.model.chatroom.ChatroomMsg;
import com.hisun.phone.core.voice.model.im.InstanceMsg;

import java.util.List;

public interface DeviceListener {

	/** Why a call failed. */
	enum Reason {
		DECLINED, BUSY, CALLMISSED, UNKNOWN, NOTRESPONSE, VERSIONNOTSUPPORT, OTHERVERSIONNOTSUPPORT,
		MAINACCOUNTPAYMENT, AUTHADDRESSFAILED, MAINACCOUNTINVALID, CALLERSAMECALLED, SUBACCOUNTPAYMENT
	}

	/** The account was signed in on another Device, which replaced this one. */
	void onDisconnect();

	void onIncomingCallReceived(Device.CallType callType, String callId, String caller);

	void onCallProceeding(String callId);

	void onCallAlerting(String callId);

	void onCallAnswered(String callId);

	void onCallReleased(String callId);

	void onMakeCallFailed(String callId, Reason reason);

	/** status 0: the service calls both phones; any other status: a number was not a phone number. */
	void onCallback(int status, String selfPhone, String destPhone);

	void onSendInstanceMessage(InstanceMsg msg, boolean sent);

	void onReceiveInstanceMessage(InstanceMsg msg);

	/** reason 0: started, and this Device is in room roomNo. */
	void onChatroomStarted(int reason, String roomNo);

	/** reason 0: joined. */
	void onChatroomJoined(int reason, String roomNo);

	/** reason 0: dismissed. */
	void onChatroomDismissed(int reason, String roomNo);

	void onChatroomMembers(List<ChatroomMember> members);

	void onReceiveChatroomMsg(ChatroomMsg msg);
}
