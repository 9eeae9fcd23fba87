/*
 * Holds the app ID and the current VoIP account as static fields, shared by the whole process.
 */
package com.cyridex.yewen.voip;

/**
 * 云通讯配置：应用ID和当前登录的VoIP账号（与登录用户的voipid相同，未登录时为空串）
 */
public class CCPConfig {

	public static String App_ID = "com.cyridex.yewen";

	public static String VoIP_ID = "";

	public static String getVoIP_ID() {
		return VoIP_ID;
	}

	public static void release() {
		// Clears only the account. App_ID is kept.
		VoIP_ID = "";
	}
}
