/*
 * Holds the three network states: Wi-Fi, mobile, or none.
 */
package com.cyridex.yewen.utils;

/**
 * 网络状态
 */
public class NetworkUtils {

	public enum NetworkState {
		Wifi, Mobile, NO
	}
}
