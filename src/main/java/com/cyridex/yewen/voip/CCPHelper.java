/*
 * A single DeviceListener owns the logged-in Device and routes its callbacks. Instant-message
 * results go to the current IMMListener, or to a broadcast when none is set. Call and chatroom
 * events become Messages with the WHAT codes below, sent to whichever Handler is set at that
 * moment. Screens take over events by calling setListener and setHandler, and events arriving
 * while none is set are dropped, except received messages. login must come before getDevice
 * returns non-null, and onDisconnect or release clears it.
 */
package com.cyridex.yewen.voip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.cyridex.yewen.YeWenApplication;
import com.cyridex.yewen.activity.contact.CallActivity;
import com.cyridex.yewen.data.Api;
import com.cyridex.yewen.data.ApiParams;
import com.cyridex.yewen.data.EntityUtils;
import com.cyridex.yewen.data.HttpUtils;
import com.cyridex.yewen.model.ResponseInfo;
import com.cyridex.yewen.model.UserInfo;
import com.google.gson.reflect.TypeToken;
import com.hisun.phone.core.voice.Device;
import com.hisun.phone.core.voice.DeviceListener;
import com.hisun.phone.core.voice.model.chatroom.ChatroomMember;
import com.hisun.phone.core.voice.model.chatroom.ChatroomMsg;
import com.hisun.phone.core.voice.model.im.InstanceMsg;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 云通讯助手：持有登录的Device，把即时消息交给当前的IMMListener，把通话和讨论组事件作为Message交给当前的Handler。
 * 没有IMMListener时，收到的消息以广播com.cyridex.yewen.INTENT_IM_RECIVE（RECEIVE_MSG）发出。
 */
public class CCPHelper implements DeviceListener {

	/**
	 * Message.what codes for the Handler. Handlers must compare against these constants.
	 */
	public static final int WHAT_ON_CALL_ALERTING = 8194;
	public static final int WHAT_ON_CALL_ANSWERED = 8195;
	public static final int WHAT_ON_CALL_RELEASED = 8198;
	public static final int WHAT_ON_CALL_PROCEEDING = 8199;
	public static final int WHAT_ON_CALL_MAKECALL_FAILED = 8201;
	public static final int WHAT_ON_CALL_BACKING = 8219;
	public static final int WHAT_ON_CHATROOM_SIP_MESSAGE = 8284;
	public static final int WHAT_ON_CHATROOM_MEMBERS = 8285;
	public static final int WHAT_ON_CHATROOM = 8298;
	public static final int WHAT_ON_CHATROOM_DISMISS = 8299;
	public static final int WHAT_ON_DISCONNECT = 8332;

	private static CCPHelper sInstance;

	private Device mDevice;
	private String mVoipId;
	private IMManager.IMMListener mListener;
	private Handler mHandler;

	/**
	 * Created lazily. synchronized makes concurrent first calls share one instance.
	 */
	public static synchronized CCPHelper getInstance() {
		if (sInstance == null) {
			sInstance = new CCPHelper();
		}
		return sInstance;
	}

	/**
	 * 登录VoIP账号；已登录的是别的账号时先退出
	 */
	public void login(String voipId, String voipPwd, String subId, String subPwd) {
		// mVoipId is set whenever mDevice is, so a repeat login with the same account changes
		// nothing. A different account releases the old Device first.
		if (mDevice != null && mVoipId.equals(voipId)) {
			return;
		}
		release();
		mDevice = Device.createDevice(voipId, voipPwd, subId, subPwd, this);
		// If createDevice returns null, both fields stay null and the next login tries again.
		mVoipId = mDevice == null ? null : voipId;
	}

	/**
	 * @return 未登录时为null
	 */
	public Device getDevice() {
		return mDevice;
	}

	/**
	 * Only one listener is held. Setting a new one replaces the old, and null falls back to the
	 * broadcast path.
	 */
	public void setListener(IMManager.IMMListener listener) {
		mListener = listener;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public void release() {
		if (mDevice != null) {
			mDevice.release();
			mDevice = null;
			mVoipId = null;
		}
	}

	/**
	 * The field is read once, so a setHandler(null) between the check and the send cannot cause a
	 * null dereference. With no handler, the event is dropped.
	 */
	private void sendTarget(int what, Object obj) {
		Handler handler = mHandler;
		if (handler != null) {
			handler.obtainMessage(what, obj).sendToTarget();
		}
	}

	/**
	 * Started, joined and dismissed events share these keys, so one Handler can read all three
	 * alike.
	 */
	private Bundle roomBundle(int reason, String roomNo) {
		Bundle b = new Bundle();
		b.putInt("com.ccp.phone.reason", reason);
		b.putString("com.ccp.phone.interphone.confNo", roomNo);
		return b;
	}

	/**
	 * 账号在别的Device登录了：本Device已下线，界面挂断
	 */
	@Override
	public void onDisconnect() {
		// The fields are cleared without calling release on the Device. The next login then
		// creates a new Device.
		mDevice = null;
		mVoipId = null;
		sendTarget(WHAT_ON_DISCONNECT, null);
	}

	/**
	 * 来电：按voip号查到来电的用户，打开通话界面的来电模式
	 */
	@Override
	public void onIncomingCallReceived(Device.CallType callType, final String callId, final String caller) {
		// Looks up the caller's account by VoIP ID, without blocking. Success with an error code,
		// an empty result and network failure all still open the call screen, just without user
		// details.
		HttpUtils.post(Api.API, Api.Command.Command_userfindbyvoips, new ApiParams().with("voipids", caller),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						List<UserInfo> users = null;
						if (EntityUtils.getResCode(responseBody) == ResponseInfo.CODE_SUCESS) {
							users = (List<UserInfo>) EntityUtils.analyzeDataToList(responseBody,
									new TypeToken<List<UserInfo>>() {
									}.getType());
						}
						startIncomingCall(callId, caller, users == null || users.isEmpty() ? null : users.get(0));
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						startIncomingCall(callId, caller, null);
					}
				});
	}

	/** 来电界面：找到来电用户时显示其名字和头像，否则显示voip号 */
	private void startIncomingCall(String callId, String caller, UserInfo user) {
		Context context = YeWenApplication.getInstance();
		Intent intent = new Intent(context, CallActivity.class);
		// NEW_TASK is needed because the screen is started from the application context, not from
		// an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("incoming_type", true);
		intent.putExtra("com.ccp.phone.callid", callId);
		intent.putExtra("from", "yewen");
		intent.putExtra("mode", "voip_talk");
		intent.putExtra("userVoIP", caller);
		// The VoIP ID stands in for the name when no user was found. In that case userId and the
		// avatar are not sent.
		intent.putExtra("userNickName", user == null ? caller : user.getUsername());
		if (user != null) {
			intent.putExtra("userId", user.getUserid());
			intent.putExtra("userProfileUrl", user.getAvatarsurl());
		}
		context.startActivity(intent);
	}

	@Override
	public void onCallProceeding(String callId) {
		sendTarget(WHAT_ON_CALL_PROCEEDING, callId);
	}

	@Override
	public void onCallAlerting(String callId) {
		sendTarget(WHAT_ON_CALL_ALERTING, callId);
	}

	@Override
	public void onCallAnswered(String callId) {
		sendTarget(WHAT_ON_CALL_ANSWERED, callId);
	}

	@Override
	public void onCallReleased(String callId) {
		sendTarget(WHAT_ON_CALL_RELEASED, callId);
	}

	@Override
	public void onMakeCallFailed(String callId, Reason reason) {
		Bundle b = new Bundle();
		b.putString("com.ccp.phone.callid", callId);
		b.putSerializable("com.ccp.phone.reason", reason);
		// The reason is passed as a Serializable in the Bundle.
		sendTarget(WHAT_ON_CALL_MAKECALL_FAILED, b);
	}

	@Override
	public void onCallback(int status, String selfPhone, String destPhone) {
		Bundle b = new Bundle();
		b.putInt("com.ccp.phone.cbstate", status);
		b.putString("com.ccp.phone.selfphone", selfPhone);
		b.putString("com.ccp.phone.destphone", destPhone);
		sendTarget(WHAT_ON_CALL_BACKING, b);
	}

	@Override
	public void onSendInstanceMessage(InstanceMsg msg, boolean sent) {
		if (mListener != null) {
			// The listener receives 1 for sent and 2 for failed.
			mListener.onSendMessage(sent ? 1 : 2, msg);
		}
	}

	@Override
	public void onReceiveInstanceMessage(InstanceMsg msg) {
		if (mListener != null) {
			mListener.onReceiveMessage(msg);
		} else {
			Context context = YeWenApplication.getInstance();
			// setPackage limits delivery to receivers in this app.
			Intent intent = new Intent("com.cyridex.yewen.INTENT_IM_RECIVE");
			intent.setPackage(context.getPackageName());
			intent.putExtra("RECEIVE_MSG", msg);
			context.sendBroadcast(intent);
		}
	}

	@Override
	public void onChatroomStarted(int reason, String roomNo) {
		// Started and joined share one code. The Handler cannot tell them apart, only the reason
		// and room number.
		sendTarget(WHAT_ON_CHATROOM, roomBundle(reason, roomNo));
	}

	@Override
	public void onChatroomJoined(int reason, String roomNo) {
		sendTarget(WHAT_ON_CHATROOM, roomBundle(reason, roomNo));
	}

	@Override
	public void onChatroomDismissed(int reason, String roomNo) {
		sendTarget(WHAT_ON_CHATROOM_DISMISS, roomBundle(reason, roomNo));
	}

	@Override
	public void onChatroomMembers(List<ChatroomMember> members) {
		Bundle b = new Bundle();
		// The list is copied into an ArrayList because putSerializable needs a Serializable type,
		// and the List interface is not one.
		b.putSerializable("com.ccp.phone.chatroom.members", new ArrayList<ChatroomMember>(members));
		sendTarget(WHAT_ON_CHATROOM_MEMBERS, b);
	}

	@Override
	public void onReceiveChatroomMsg(ChatroomMsg msg) {
		Bundle b = new Bundle();
		b.putSerializable("com.ccp.phone.chatroom.chatroomMsg", msg);
		sendTarget(WHAT_ON_CHATROOM_SIP_MESSAGE, b);
	}
}
