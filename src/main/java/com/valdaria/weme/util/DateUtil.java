/*
 * Parses compact 14-digit timestamps into Dates in the device's default time zone.
 */
package com.valdaria.weme.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtil {

	private DateUtil() {
	}

	/**
	 * "yyyyMMddHHmmss" to a Date; null for null or another form.
	 */
	public static Date convertString14ToDate(final String dateString) {
		if (dateString == null || dateString.length() != 14) {
			return null;
		}
		try {
			// A new formatter per call keeps calls from sharing SimpleDateFormat's mutable state.
			// Lenient parsing accepts out-of-range fields, so month 13 rolls over to the next
			// year's first month.
			return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(dateString);
		} catch (ParseException e) {
			return null;
		}
	}
}
