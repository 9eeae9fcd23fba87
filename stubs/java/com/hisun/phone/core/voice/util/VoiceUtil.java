/*
 * Stand-in for the CCP voice/IM SDK (which can't be had): phone number helpers.
 */
package com.hisun.phone.core.voice.util;

public class VoiceUtil {

	/**
	 * A number in the form the call service dials: separators dropped and a leading "+" written as
	 * the international prefix "00", so "+86 138-0013-8000" gives "008613800138000".
	 */
	public static String getStandardMDN(String number) {
		if (number == null) {
			return null;
		}
		String mdn = number.trim();
		boolean plus = mdn.startsWith("+");
		mdn = mdn.replaceAll("[^0-9]", "");
		return plus ? "00" + mdn : mdn;
	}
}
