/*
 * Stand-in for the CCP voice/IM SDK (which can't be had). The cloud service is kept in this process:
 * every signed-in voip account has a Device, so two accounts of one process can call each other,
 * exchange messages and share chat rooms. Events go to the Device's listener on the main looper.
 */
package com.hisun.phone.core.voice;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.hisun.phone.core.voice.model.chatroom.ChatroomDismissMsg;
import com.hisun.phone.core.voice.model.chatroom.ChatroomExitMsg;
import com.hisun.phone.core.voice.model.chatroom.ChatroomJoinMsg;
import com.hisun.phone.core.voice.model.chatroom.ChatroomMember;
import com.hisun.phone.core.voice.model.chatroom.ChatroomMsg;
import com.hisun.phone.core.voice.model.chatroom.ChatroomRemoveMemberMsg;
import com.hisun.phone.core.voice.model.im.IMAttachedMsg;
import com.hisun.phone.core.voice.model.im.IMTextMsg;
import com.hisun.phone.core.voice.model.im.InstanceMsg;
import com.hisun.phone.core.voice.util.Log4Util;
import com.hisun.phone.core.voice.util.VoiceUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

public class Device {

	public enum CallType {
		VOICE, VOICEP2P, VOICEP2L
	}

	private static final int CALLBACK_NOT_A_PHONE = 1;
	private static final int ROOM_NO_NAME = 1;
	private static final int ROOM_NOT_FOUND = 2;
	private static final int ROOM_FULL = 3;
	private static final int ROOM_NOT_CREATOR = 4;

	// The service's state, guarded by Device.class.
	private static final Map<String, Device> sOnline = new HashMap<String, Device>();
	private static final Map<String, List<InstanceMsg>> sHeld = new HashMap<String, List<InstanceMsg>>();
	private static final Map<String, Call> sCalls = new HashMap<String, Call>();
	private static final Map<String, Room> sRooms = new HashMap<String, Room>();
	private static int sRoomSeq = 0;

	private final String mAccount;
	private final DeviceListener mListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mOnline = true;
	private boolean mMute = false;
	private boolean mSpeaker = false;
	private String mSelfPhone;
	private Room mRoom;

	private static class Call {
		final String id;
		final Device caller;
		final Device callee; // null when the far end is a phone or an account signed in elsewhere
		boolean paused;
		final StringBuilder dtmf = new StringBuilder();

		Call(String id, Device caller, Device callee) {
			this.id = id;
			this.caller = caller;
			this.callee = callee;
		}
	}

	private static class Room {
		final String no;
		final String creator;
		final int square;
		final List<String> members = new ArrayList<String>();

		Room(String no, String creator, int square) {
			this.no = no;
			this.creator = creator;
			this.square = square;
		}
	}

	private Device(String account, DeviceListener listener) {
		mAccount = account;
		mListener = listener;
	}

	/**
	 * Signs a voip account in and returns its Device, or null without an account or listener. The
	 * passwords and sub-account are checked by the real service only. A Device already signed in
	 * with this account is disconnected. Messages held for the account are delivered.
	 */
	public static Device createDevice(String voipAccount, String voipPwd, String subAccount, String subToken,
			DeviceListener listener) {
		if (voipAccount == null || voipAccount.length() == 0 || listener == null) {
			return null;
		}
		synchronized (Device.class) {
			Device old = sOnline.get(voipAccount);
			if (old != null) {
				old.emit(l -> l.onDisconnect());
				old.release();
			}
			Device device = new Device(voipAccount, listener);
			sOnline.put(voipAccount, device);
			List<InstanceMsg> held = sHeld.remove(voipAccount);
			if (held != null) {
				for (InstanceMsg msg : held) {
					device.emit(l -> l.onReceiveInstanceMessage(msg));
				}
			}
			Log4Util.d("signed in " + voipAccount);
			return device;
		}
	}

	/** Signs out: ends this Device's calls (both ends get released) and leaves its room. */
	public void release() {
		synchronized (Device.class) {
			if (!mOnline) {
				return;
			}
			for (Call call : new ArrayList<Call>(sCalls.values())) {
				if (call.caller == this || call.callee == this) {
					endCall(call.id);
				}
			}
			leaveRoom();
			mOnline = false;
			if (sOnline.get(mAccount) == this) {
				sOnline.remove(mAccount);
			}
			Log4Util.d("signed out " + mAccount);
		}
	}

	private void emit(Consumer<DeviceListener> event) {
		if (mOnline) {
			mHandler.post(() -> event.accept(mListener));
		}
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	private static boolean isPhone(String number) {
		String mdn = VoiceUtil.getStandardMDN(number);
		return mdn != null && mdn.length() >= 7;
	}

	// ---- calls

	public void setSelfPhoneNumber(String phone) {
		mSelfPhone = phone;
	}

	/**
	 * Calls a voip account (VOICE, VOICEP2P) or a phone number (VOICEP2L). Returns the call id, or
	 * null when offline or nothing is called. Reports proceeding, then alerting and answered, or
	 * failed: busy when the account is in a call, CALLERSAMECALLED for one's own account,
	 * NOTRESPONSE for a phone number that is none. An account signed in here gets the incoming call.
	 */
	public String makeCall(CallType type, String called) {
		synchronized (Device.class) {
			if (!mOnline || isEmpty(called)) {
				return null;
			}
			final String id = UUID.randomUUID().toString();
			final CallType callType = type == null ? CallType.VOICEP2P : type;
			Log4Util.d(mAccount + " calls " + called + " (" + callType + ", from " + mSelfPhone + ")");
			emit(l -> l.onCallProceeding(id));
			Device callee = null;
			DeviceListener.Reason failure = null;
			if (callType == CallType.VOICEP2L) {
				if (!isPhone(called)) {
					failure = DeviceListener.Reason.NOTRESPONSE;
				}
			} else if (called.equals(mAccount)) {
				failure = DeviceListener.Reason.CALLERSAMECALLED;
			} else {
				callee = sOnline.get(called);
				if (callee != null && callee.inCall()) {
					failure = DeviceListener.Reason.BUSY;
				}
			}
			if (failure != null) {
				final DeviceListener.Reason reason = failure;
				emit(l -> l.onMakeCallFailed(id, reason));
				return id;
			}
			sCalls.put(id, new Call(id, this, callee));
			emit(l -> l.onCallAlerting(id));
			// Here the far end answers at once, with no accept step, and a phone number or an
			// account not signed in here is answered at once too; with the real service the callee
			// has to accept an incoming call before either end is answered.
			if (callee != null) {
				final String caller = mAccount;
				callee.emit(l -> l.onIncomingCallReceived(callType, id, caller));
				callee.emit(l -> l.onCallAnswered(id));
			}
			emit(l -> l.onCallAnswered(id));
			return id;
		}
	}

	private boolean inCall() {
		for (Call call : sCalls.values()) {
			if (call.caller == this || call.callee == this) {
				return true;
			}
		}
		return false;
	}

	private Call myCall(String callId) {
		Call call = callId == null ? null : sCalls.get(callId);
		return call != null && (call.caller == this || call.callee == this) ? call : null;
	}

	private void endCall(String callId) {
		Call call = myCall(callId);
		if (call == null) {
			return;
		}
		sCalls.remove(callId);
		call.caller.emit(l -> l.onCallReleased(callId));
		if (call.callee != null) {
			call.callee.emit(l -> l.onCallReleased(callId));
		}
	}

	/** Hangs up; both ends get released. */
	public void releaseCall(String callId) {
		synchronized (Device.class) {
			endCall(callId);
		}
	}

	/** Refuses a call that came in; both ends get released. */
	public void rejectCall(String callId, int reason) {
		synchronized (Device.class) {
			endCall(callId);
		}
	}

	/**
	 * Only a flag is set in this stub, and the audio keeps going, while putting a real call on
	 * hold stops its audio.
	 */
	public void pauseCall(String callId) {
		synchronized (Device.class) {
			Call call = myCall(callId);
			if (call != null) {
				call.paused = true;
			}
		}
	}

	public void resumeCall(String callId) {
		synchronized (Device.class) {
			Call call = myCall(callId);
			if (call != null) {
				call.paused = false;
			}
		}
	}

	/** Keeps the tone on the call. */
	public void sendDTMF(String callId, char dtmf) {
		synchronized (Device.class) {
			Call call = myCall(callId);
			if (call != null) {
				call.dtmf.append(dtmf);
			}
		}
	}

	/**
	 * Only the flag is stored in this stub; no microphone is muted, as it is by the SDK's own
	 * setMute.
	 */
	public void setMute(boolean mute) {
		mMute = mute;
	}

	public boolean getMuteStatus() {
		return mMute;
	}

	public void enableLoudsSpeaker(boolean enable) {
		mSpeaker = enable;
	}

	public boolean getLoudsSpeakerStatus() {
		return mSpeaker;
	}

	/** Asks the service to call both phones and join them; the result comes as onCallback. */
	public void makeCallback(String selfPhone, String destPhone) {
		// No phone rings in this stub: the status only says whether both numbers look like phone
		// numbers, 0 when they do, while the real service places both calls.
		final int status = isPhone(selfPhone) && isPhone(destPhone) ? 0 : CALLBACK_NOT_A_PHONE;
		emit(l -> l.onCallback(status, selfPhone, destPhone));
	}

	// ---- instant messages

	/**
	 * Sends text, or the file at filePath, to a voip account. Returns the message id (null when
	 * offline, or without receiver or content) and reports the message sent, or not sent when the
	 * file can't be read. The receiver gets it at once when signed in here, else when it signs in.
	 */
	public String sendInstanceMessage(String receiver, String text, String filePath, String userData) {
		synchronized (Device.class) {
			if (!mOnline || isEmpty(receiver) || (isEmpty(text) && isEmpty(filePath))) {
				return null;
			}
			String id = UUID.randomUUID().toString();
			String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
			final InstanceMsg msg;
			if (!isEmpty(filePath)) {
				File file = new File(filePath);
				// The attachment is passed on as a local file URI rather than uploaded, so the
				// receiver gets a path on this device, not a copy held by a service.
				msg = new IMAttachedMsg(id, mAccount, receiver, Uri.fromFile(file).toString(), date, userData);
				if (!file.canRead()) {
					emit(l -> l.onSendInstanceMessage(msg, false));
					return id;
				}
			} else {
				msg = new IMTextMsg(id, mAccount, receiver, text, date, userData);
			}
			Log4Util.d(mAccount + " sends " + id + " to " + receiver);
			emit(l -> l.onSendInstanceMessage(msg, true));
			Device to = sOnline.get(receiver);
			if (to != null) {
				to.emit(l -> l.onReceiveInstanceMessage(msg));
			} else {
				List<InstanceMsg> held = sHeld.get(receiver);
				if (held == null) {
					held = new ArrayList<InstanceMsg>();
					sHeld.put(receiver, held);
				}
				held.add(msg);
			}
			return id;
		}
	}

	// ---- chat rooms

	/** Opens a room of at most square members (no limit when square is 0) with this Device in it. */
	public void startChatroom(String appId, String roomName, int square, String keywords, String pwd) {
		synchronized (Device.class) {
			if (!mOnline) {
				return;
			}
			if (isEmpty(roomName)) {
				emit(l -> l.onChatroomStarted(ROOM_NO_NAME, null));
				return;
			}
			leaveRoom();
			final Room room = new Room(String.valueOf(80000000 + ++sRoomSeq), mAccount, square);
			room.members.add(mAccount);
			sRooms.put(room.no, room);
			mRoom = room;
			emit(l -> l.onChatroomStarted(0, room.no));
		}
	}

	/** Joins a room; its other members get a ChatroomJoinMsg. */
	public void joinChatroom(String roomNo) {
		synchronized (Device.class) {
			if (!mOnline) {
				return;
			}
			Room room = roomNo == null ? null : sRooms.get(roomNo);
			int reason = 0;
			if (room == null) {
				reason = ROOM_NOT_FOUND;
			} else if (room != mRoom) {
				if (room.square > 0 && room.members.size() >= room.square) {
					reason = ROOM_FULL;
				} else {
					leaveRoom();
					tell(room, new ChatroomJoinMsg(new String[] { mAccount }));
					room.members.add(mAccount);
					mRoom = room;
				}
			}
			final int result = reason;
			emit(l -> l.onChatroomJoined(result, roomNo));
		}
	}

	/** Leaves the current room; its other members get a ChatroomExitMsg. */
	public void exitChatroom() {
		synchronized (Device.class) {
			leaveRoom();
		}
	}

	/** The creator closes a room; its other members get a ChatroomDismissMsg. */
	public void dismissChatroom(String appId, String roomNo) {
		synchronized (Device.class) {
			if (!mOnline) {
				return;
			}
			Room room = roomNo == null ? null : sRooms.get(roomNo);
			int reason = room == null ? ROOM_NOT_FOUND : room.creator.equals(mAccount) ? 0 : ROOM_NOT_CREATOR;
			if (reason == 0) {
				sRooms.remove(roomNo);
				room.members.remove(mAccount);
				tell(room, new ChatroomDismissMsg(roomNo));
				for (Device device : sOnline.values()) {
					if (device.mRoom == room) {
						device.mRoom = null;
					}
				}
			}
			final int result = reason;
			emit(l -> l.onChatroomDismissed(result, roomNo));
		}
	}

	/** Reports the room's members, its creator first with type "1"; none for an unknown room. */
	public void queryMembersWithChatroom(String roomNo) {
		synchronized (Device.class) {
			Room room = roomNo == null ? null : sRooms.get(roomNo);
			final List<ChatroomMember> members = new ArrayList<ChatroomMember>();
			if (room != null) {
				for (String number : room.members) {
					if (number.equals(room.creator)) {
						members.add(0, new ChatroomMember(number, "1"));
					} else {
						members.add(new ChatroomMember(number, "0"));
					}
				}
			}
			emit(l -> l.onChatroomMembers(members));
		}
	}

	private void leaveRoom() {
		Room room = mRoom;
		if (room == null) {
			return;
		}
		mRoom = null;
		room.members.remove(mAccount);
		if (room.members.isEmpty()) {
			sRooms.remove(room.no);
		} else {
			tell(room, new ChatroomExitMsg(new String[] { mAccount }));
		}
	}

	/** Hands msg to every member of room signed in here. */
	private static void tell(Room room, ChatroomMsg msg) {
		for (String number : room.members) {
			Device device = sOnline.get(number);
			if (device != null) {
				device.emit(l -> l.onReceiveChatroomMsg(msg));
			}
		}
	}
}
