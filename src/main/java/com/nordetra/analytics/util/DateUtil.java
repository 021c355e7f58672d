/*
 * Formats and parses times as "yyyy-MM-dd HH:mm:ss" strings, the form UploadClient stores as the
 * last send time and parses back in shouldSend.
 */
package com.nordetra.analytics.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtil {
	private static SimpleDateFormat formatter = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.CHINA);

	/**
	 * Returns null for null or unparseable input instead of throwing.
	 */
	public static Date parse(String str) {
		Date d = null;
		try {
			d = formatter.parse(str);
		} catch (Exception localException) {
		}
		return d;
	}

	private static String format(Date d) {
		String str = null;
		try {
			str = formatter.format(d);
		} catch (Exception localException) {
		}
		return str;
	}

	public static String now() {
		return format(new Date(System.currentTimeMillis()));
	}

}
