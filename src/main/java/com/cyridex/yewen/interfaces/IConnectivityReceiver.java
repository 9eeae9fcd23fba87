/*
 * Lets an implementer be handed a NetworkUtils.NetworkState when connectivity is reported.
 */
package com.cyridex.yewen.interfaces;

import com.cyridex.yewen.utils.NetworkUtils;

public interface IConnectivityReceiver {
	public void handleConnectivity(NetworkUtils.NetworkState state);
}
