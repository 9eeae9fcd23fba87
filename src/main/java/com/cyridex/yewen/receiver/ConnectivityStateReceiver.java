/*
 * Turns a connectivity broadcast into one NetworkUtils.NetworkState value passed to the
 * IConnectivityReceiver, which is supplied through the constructor or setReceiver. Wi-Fi is
 * checked before mobile data, and an absent active network reports NO.
 */
package com.cyridex.yewen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

import com.cyridex.yewen.interfaces.IConnectivityReceiver;
import com.cyridex.yewen.utils.NetworkUtils;

public class ConnectivityStateReceiver extends BroadcastReceiver {

	/**
	 * May be null, for example after the no-argument constructor; every callback below is guarded
	 * by a null check.
	 */
	private IConnectivityReceiver iReceiver;

	public ConnectivityStateReceiver() {

	}

	public ConnectivityStateReceiver(IConnectivityReceiver ir) {
		this.iReceiver = ir;
	}

	public void setReceiver(IConnectivityReceiver ir) {
		this.iReceiver = ir;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means no connection, so only that case reports NO; an active
		// network that is neither connected Wi-Fi nor connected mobile reports nothing.
		NetworkInfo info = connMgr.getActiveNetworkInfo();
		if (info != null) {
			NetworkInfo wifiInfo = connMgr
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			// Wi-Fi is checked first, so a device connected over both Wi-Fi and mobile data
			// reports Wifi.
			State wifiState = wifiInfo.getState();
			if (State.CONNECTED == wifiState && iReceiver != null) {
				iReceiver.handleConnectivity(NetworkUtils.NetworkState.Wifi);
			} else {
				NetworkInfo mobileInfo = connMgr
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

				// The mobile NetworkInfo may be absent on devices without telephony, so a null
				// state is treated as not connected.
				State mobileState = mobileInfo == null ? null : mobileInfo.getState();
				if (State.CONNECTED == mobileState && null != iReceiver)
					iReceiver
							.handleConnectivity(NetworkUtils.NetworkState.Mobile);
			}
		} else if (iReceiver != null) {
			iReceiver.handleConnectivity(NetworkUtils.NetworkState.NO);
		}
	}
}
