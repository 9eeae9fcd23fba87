// Stand-in for the Tencent open SDK (com.tencent.open): the error a request reports without a network.
package com.tencent.open;

public class NetworkUnavailableException extends Exception {

	public NetworkUnavailableException(String message) {
		super(message);
	}
}
