package com.talvolia.tools.client.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class Utils {
	/**
	 * The date in seconds since 1970, read with the given pattern in the device's time zone; 0 when
	 * it can't be read.
	 */
	public static long contertDateToUnixtime(String pattern, String value) {
		try {
			return new SimpleDateFormat(pattern).parse(value).getTime() / 1000;
		} catch (ParseException e) {
			SKLog.error("bad date " + value);
			return 0;
		}
	}
}
