/*
 * Stand-in for the CCP voice/IM SDK (which can't be had): the SDK's log switch.
 */
package com.hisun.phone.core.voice.util;

import android.util.Log;

public class Log4Util {

	private static boolean sPrint = false;

	public static void setPrint(boolean print) {
		sPrint = print;
	}

	public static void d(String msg) {
		if (sPrint) {
			Log.d("CCP", msg);
		}
	}
}
