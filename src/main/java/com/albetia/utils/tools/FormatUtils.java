/*
 * Formats and reformats dates with Locale.CHINA, building a new SimpleDateFormat on each call so
 * no formatter is shared between threads.
 */
package com.albetia.utils.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FormatUtils {

	public static String getFormatDateString(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/**
	 * Reads value with fromPattern and writes it with toPattern; value is returned as it is if it
	 * does not parse.
	 */
	public static String getFormatDateString(String fromPattern, String toPattern, String value) {
		try {
			Date date = new SimpleDateFormat(fromPattern, Locale.CHINA).parse(value);
			return getFormatDateString(toPattern, date);
		} catch (Exception e) {
			// Any parse or pattern error falls back to the input text.
			return value;
		}
	}
}
