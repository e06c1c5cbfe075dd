// Stand-in for the maker's platform: date arithmetic, done by commons-lang.
package com.fenrito.platform.common.utils;

import java.util.Date;

public class DateUtils {

	public static Date truncate(Date date, int field) {
		return org.apache.commons.lang.time.DateUtils.truncate(date, field);
	}

	public static Date addDays(Date date, int amount) {
		return org.apache.commons.lang.time.DateUtils.addDays(date, amount);
	}

	public static Date addWeeks(Date date, int amount) {
		return org.apache.commons.lang.time.DateUtils.addWeeks(date, amount);
	}

	public static Date addMonths(Date date, int amount) {
		return org.apache.commons.lang.time.DateUtils.addMonths(date, amount);
	}

	public static Date addYears(Date date, int amount) {
		return org.apache.commons.lang.time.DateUtils.addYears(date, amount);
	}
}
