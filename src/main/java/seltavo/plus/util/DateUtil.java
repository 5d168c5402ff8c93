/*
 * Whole seconds between two Dates, the fraction dropped toward zero, so 1999 ms gives 1.
 */
package seltavo.plus.util;

import java.util.Date;

public class DateUtil {

	/**
	 * Seconds from the first date to the second; negative when the second is earlier.
	 */
	public static long getDifferBySecond(Date from, Date to) {
		return (to.getTime() - from.getTime()) / 1000L;
	}
}
