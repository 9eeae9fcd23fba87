/*
 * Formats a call length given in seconds as "mm:ss", or as "hh:mm:ss" once it reaches an hour,
 * with each part below ten given a leading zero.
 */
package com.cyridex.yewen.utils;

public final class CCPUtil {
	
	/** 把通话时长的秒数转换成时分秒格式 */
	public static String getCallDurationShow(long duration) {
		String showStr = "";
		// 没有超过1分钟
		if (duration / 60 == 0) {
			// Under a minute the minutes part is fixed at "00", so 7 gives "00:07".
			String showSecond = duration < 10 ? "0" + duration : duration + "";
			showStr = "00:" + showSecond;
		} else {

			String showHour = "00";
			String showMin = "00";
			String showSecond = "00";
			// 超过1分钟的计算
			long minutes = duration / 60;

			// 没有超过1小时
			if (minutes < 10) {
				showMin = "0" + minutes;
			} else if (minutes > 59) {// 超过1小时
				minutes = duration / 60;

				if (minutes / 60 < 10) {
					showHour = "0" + (minutes / 60);
				} else {
					showHour = "" + (minutes / 60);
				}
				if (minutes % 60 < 10) {
					showMin = "0" + ((duration / 60) % 60);
				} else {
					showMin = "" + ((duration / 60) % 60);
				}

			} else {// 超过1分钟，没有超过1小时。
				showMin = "" + minutes;
			}

			/* 计算 秒 */
			long seconds = duration % 60;
			showSecond = seconds < 10 ? ("0" + seconds) : ("" + seconds);

			// The hour part is dropped while it is still "00": 125 seconds gives "02:05", while
			// 3725 gives minutes 62, hour "01", minute "02", second "05", so "01:02:05".
			showStr = showHour.equals("00") ? (showMin + ":" + showSecond)
					: (showHour + ":" + showMin + ":" + showSecond);
		}

		return showStr;
	}
	

}
