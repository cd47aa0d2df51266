package com.lanbelor.hl7v3.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Helpers of the bridge's log lines.
 */
public class CommandUtils {

	/**
	 * The current time as "yyyy-MM-dd HH:mm:ss.SSS", the prefix of the log lines.
	 */
	public static String currentTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
	}
}
