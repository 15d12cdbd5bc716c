/*
 * Formats with a new SimpleDateFormat on every call, so callers on different threads never share
 * one formatter instance.
 */
package com.quaralia.androidmobile.core.date;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stands in for the framework's date helper.
 */
public class DateUtil {

	/** The date formatted with the SimpleDateFormat pattern. */
	public static String convertDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
