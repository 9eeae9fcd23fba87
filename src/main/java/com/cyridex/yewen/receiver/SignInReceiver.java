/*
 * Reacts to the app's own sign-in and logout broadcasts. A sign-in starts VoIP registration and
 * then asks WenbiManagerSupport for the coin balance; a logout currently performs no action.
 */
package com.cyridex.yewen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyridex.yewen.support.WenbiManagerSupport;
import com.cyridex.yewen.utils.LogUtils;
import com.cyridex.yewen.voip.RegistVoipHelper;

public class SignInReceiver extends BroadcastReceiver {

	public static final String SIGNIN_ACTION = "com.cyridex.yewen.signin";
	public static final String LOGOUT_ACTION = "com.cyridex.yewen.logout";

	public SignInReceiver() {
		LogUtils.i("SignInReceiver");
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The action is compared directly, so an intent without an action throws here.
		if (intent.getAction().equals(SIGNIN_ACTION)) {
			LogUtils.i("SIGNIN_ACTION");
			
			// A new helper is created on every sign-in broadcast, and registration starts before
			// the coin request below.
			new RegistVoipHelper().init();
			
			WenbiManagerSupport.getInstance().getCoin();
		} else if (intent.getAction().equals(LOGOUT_ACTION)) {
			
		}
	}
}
