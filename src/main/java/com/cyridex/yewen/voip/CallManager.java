/*
 * Opens CallActivity with the other party's details as intent extras. startCall packs the fields
 * and uses the "yewen" source; startCallAuto fills in the source and the call mode whenever the
 * caller did not give them.
 */
package com.cyridex.yewen.voip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cyridex.yewen.activity.contact.CallActivity;
import com.cyridex.yewen.utils.TextUtils;

/**
 * 打开通话界面。没有指定mode时：有对方VoIP账号用voip_talk，只有手机号用direct_talk。
 */
public class CallManager {

	public static void startCall(Context context, String userId, String name, String phone, String avatar,
			String voip) {
		Bundle extras = new Bundle();
		extras.putString("userId", userId);
		extras.putString("userNickName", name);
		extras.putString("userPhone", phone);
		extras.putString("userProfileUrl", avatar);
		extras.putString("userVoIP", voip);
		startCallAuto(context, "yewen", extras);
	}

	/**
	 * @param from "yewen"或"contact"（通讯录，不显示送礼）
	 * @param extras CallActivity读取的userId、userNickName、userPhone、userProfileUrl、userVoIP，可带mode
	 */
	public static void startCallAuto(Context context, String from, Bundle extras) {
		Intent intent = new Intent(context, CallActivity.class);
		if (extras != null) {
			intent.putExtras(extras);
		}
		// A null or empty source falls back to "yewen".
		intent.putExtra("from", TextUtils.isEmpty(from) ? "yewen" : from);
		// A mode given by the caller is kept. Otherwise the call is voip_talk, unless the VoIP id
		// is empty and a phone number is present; for example, userVoIP "" with a userPhone set
		// gives direct_talk. Null extras also give voip_talk.
		if (extras == null || TextUtils.isEmpty(extras.getString("mode"))) {
			String mode = "voip_talk";
			if (extras != null && TextUtils.isEmpty(extras.getString("userVoIP"))
					&& !TextUtils.isEmpty(extras.getString("userPhone"))) {
				mode = "direct_talk";
			}
			intent.putExtra("mode", mode);
		}
		// Starting an activity from a non-Activity context such as a service requires
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
