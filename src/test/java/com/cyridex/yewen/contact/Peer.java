/*
 * Signs a second VoIP account in through Device.createDevice, with itself as the listener, and
 * records the call and chat-room events the tests check as short strings in arrival order. Tests
 * drive the peer's device directly, idle the main looper so callbacks can run, then read last();
 * releasing the device is up to the caller.
 */
package com.cyridex.yewen.contact;

import com.hisun.phone.core.voice.Device;
import com.hisun.phone.core.voice.DeviceListener;
import com.hisun.phone.core.voice.model.chatroom.ChatroomMember;
import com.hisun.phone.core.voice.model.chatroom.ChatroomMsg;
import com.hisun.phone.core.voice.model.im.InstanceMsg;

import java.util.ArrayList;
import java.util.List;

/** Another phone: a voip account signed in on the SDK stand-in, noting the events it gets. */
class Peer implements DeviceListener {
	/**
	 * Only incoming, answered, released, started and members events are recorded; every other
	 * callback is ignored.
	 */
	final List<String> events = new ArrayList<String>();
	final Device device;

	Peer(String voip) {
		device = Device.createDevice(voip, "", "", "", this);
	}

	public void onDisconnect() {}
	public void onIncomingCallReceived(Device.CallType type, String callId, String caller) { events.add("incoming " + caller); }
	public void onCallProceeding(String callId) {}
	public void onCallAlerting(String callId) {}
	public void onCallAnswered(String callId) { events.add("answered"); }
	public void onCallReleased(String callId) { events.add("released"); }
	public void onMakeCallFailed(String callId, Reason reason) {}
	public void onCallback(int status, String selfPhone, String destPhone) {}
	public void onSendInstanceMessage(InstanceMsg msg, boolean sent) {}
	public void onReceiveInstanceMessage(InstanceMsg msg) {}
	public void onChatroomStarted(int reason, String roomNo) { events.add("started " + roomNo); }
	public void onChatroomJoined(int reason, String roomNo) {}
	public void onChatroomDismissed(int reason, String roomNo) {}
	public void onReceiveChatroomMsg(ChatroomMsg msg) {}

	/**
	 * Builds a string such as "members 80003 80001" from the members' numbers in list order; an
	 * empty list gives just "members".
	 */
	public void onChatroomMembers(List<ChatroomMember> members) {
		StringBuilder sb = new StringBuilder("members");
		for (ChatroomMember m : members)
			sb.append(' ').append(m.getNumber());
		events.add(sb.toString());
	}

	/**
	 * Returns an empty string instead of throwing when nothing has been recorded yet.
	 */
	String last() {
		return events.isEmpty() ? "" : events.get(events.size() - 1);
	}
}
