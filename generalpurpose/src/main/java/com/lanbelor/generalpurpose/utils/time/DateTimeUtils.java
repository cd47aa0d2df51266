package com.lanbelor.generalpurpose.utils.time;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Date and time helpers.
 */
public class DateTimeUtils {

	private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

	/**
	 * The current local time as text, for log lines.
	 */
	public static String currentTime() {
		return LocalDateTime.now().format(TIME_FORMAT);
	}
}
