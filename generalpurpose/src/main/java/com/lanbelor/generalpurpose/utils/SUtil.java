package com.lanbelor.generalpurpose.utils;

import java.util.List;

/**
 * Small string helpers.
 */
public class SUtil {

	/**
	 * True for null and for the empty string.
	 */
	/**
	 * The date that lies the age ("&lt;amount&gt;.&lt;unit&gt;", e.g. "30.days") before now.
	 */
	public static java.util.Date toPastDate(String age) {
		return com.lanbelor.generalpurpose.utils.time.TimeToleranceValidator.before(age, new java.util.Date());
	}

	/**
	 * A duration ("&lt;amount&gt;.&lt;unit&gt;", e.g. "30.minutes") in milliseconds.
	 */
	public static long toMillis(String duration) {
		java.util.Date now = new java.util.Date();
		return now.getTime() - toPastDate(duration).getTime();
	}

	public static boolean nullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * The elements joined by "," ("null" for a null array).
	 */
	public static String array2Str(Object[] array) {
		if (array == null) return "null";
		StringBuilder sb = new StringBuilder();
		for (Object o : array) {
			if (sb.length() > 0) sb.append(',');
			sb.append(o);
		}
		return sb.toString();
	}

	/**
	 * The elements joined by the separator ("" for a null array).
	 */
	public static String array2Str(Object[] array, String separator) {
		if (array == null) return "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < array.length; i++) {
			if (i > 0) sb.append(separator);
			sb.append(array[i]);
		}
		return sb.toString();
	}

	/**
	 * The parts of a ","-separated text, trimmed ("a, b" gives {"a","b"}); an empty array for null.
	 */
	public static String[] str2Array(String s) {
		if (s == null) return new String[0];
		String[] a = s.split(",");
		for (int i = 0; i < a.length; i++) a[i] = a[i].trim();
		return a;
	}

	/**
	 * A duration in milliseconds as text: "250ms", "1.500s" from one second, "2.5min" from one minute.
	 */
	public static String toTimeUnitString(long millis) {
		if (millis < 1000) return millis + "ms";
		if (millis < 60000) return String.format(java.util.Locale.ROOT, "%.3fs", millis / 1000.0);
		return String.format(java.util.Locale.ROOT, "%.1fmin", millis / 60000.0);
	}

	/**
	 * A size in bytes as text: "512B", "1.5KB", "2.0MB", "1.1GB".
	 */
	public static String toSizeUnitString(long bytes) {
		if (bytes < 1024) return bytes + "B";
		if (bytes < 1024L * 1024) return String.format(java.util.Locale.ROOT, "%.1fKB", bytes / 1024.0);
		if (bytes < 1024L * 1024 * 1024) return String.format(java.util.Locale.ROOT, "%.1fMB", bytes / (1024.0 * 1024));
		return String.format(java.util.Locale.ROOT, "%.1fGB", bytes / (1024.0 * 1024 * 1024));
	}

	/**
	 * The stack trace as printed by printStackTrace.
	 */
	public static String stacktraceToString(Throwable t) {
		java.io.StringWriter sw = new java.io.StringWriter();
		t.printStackTrace(new java.io.PrintWriter(sw));
		return sw.toString();
	}

	/**
	 * The elements joined by "," ("null" for a null list).
	 */
	public static String list2Str(List<?> list) {
		return list == null ? "null" : array2Str(list.toArray());
	}

	/**
	 * The class name without its package: "B" for "com.a.B".
	 */
	public static String classNameFromClass(String className) {
		return className.substring(className.lastIndexOf('.') + 1);
	}
}
