/*
 * Records the number of an outgoing call from the broadcast and registers a call-state listener
 * with TelephonyManager on each broadcast it receives. The listener sets the shared incomingFlag
 * when the phone rings, and an outgoing-call broadcast clears it.
 */
package com.cyridex.yewen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.cyridex.yewen.utils.LogUtils;

public class PhoneStateReceiver extends BroadcastReceiver {
	/**
	 * Kept per receiver instance, so the number stored here is not carried over to the next
	 * broadcast's receiver.
	 */
	private String tempNumber = null;
	/**
	 * Static so that the listener and later broadcasts share a single value.
	 */
	private static boolean incomingFlag = false;

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
			tempNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			incomingFlag = false;
			LogUtils.i(tempNumber);
		}

		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Registering inside onReceive means every broadcast registers this instance's listener
		// again.
		tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * Only the ringing state sets the flag; idle and off-hook leave it unchanged.
	 */
	private PhoneStateListener listener = new PhoneStateListener() {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				incomingFlag = true;
				break;
			}
		}

	};
}
