/*
 * Checks DateUtils.friendlyTime and friendlyTime_ on a time stamp from yesterday under two default
 * zones, one ahead of UTC at one minute past midnight and one behind it at one minute before
 * midnight, so that a day boundary shifted by the zone offset shows up. Each pair is run in a
 * fresh thread, and the original default zone is put back in finally.
 */
package com.cyridex.yewen.utils;

import static org.junit.Assert.assertEquals;

import com.cyridex.yewen.AppTestCase;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * The relative times that the chat and message lists show.
 */
public class DateUtilsTest extends AppTestCase {

	/** A time from yesterday reads 昨天 at any hour today, in a zone ahead of UTC and in one behind it. */
	@Test
	public void aTimeFromYesterdayReadsYesterdayInEveryZone() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		try {
			for (String[] at : new String[][] { { "GMT+01:00", "00:01:00" }, { "GMT-01:00", "23:59:00" } }) {
				TimeZone.setDefault(TimeZone.getTimeZone(at[0]));
				String[] shown = new String[2];
				// a new thread, so that DateUtils makes its formats in this zone
				Thread t = new Thread(() -> {
					Calendar yesterday = Calendar.getInstance();
					yesterday.add(Calendar.DATE, -1);
					// The date part is formatted in the default zone just set, so it names
					// yesterday as seen in that zone; the time of day comes from the pair.
					String time = new SimpleDateFormat("yyyy-MM-dd ").format(yesterday.getTime()) + at[1];
					shown[0] = DateUtils.friendlyTime(time);
					shown[1] = DateUtils.friendlyTime_(time);
				});
				t.start();
				t.join();
				assertEquals(at[0], "昨天", shown[0]);
				if (Calendar.getInstance().get(Calendar.DAY_OF_YEAR) > 1) // on New Year's Day friendlyTime_ shows the year
					assertEquals(at[0], "昨天", shown[1]);
			}
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
