package com.lanbelor.sfsbuffer;

/**
 * Helpers of the buffer library: sizes as text.
 */
public class SBaseUtil {

	private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

	/**
	 * The byte count in the largest unit it reaches (1024 based), e.g. 1536 gives "1.5 KB"; a
	 * negative count (an undefined size) is written as it is.
	 */
	public static String toSizeUnitString(long bytes) {
		if (bytes < 1024) return bytes + " " + UNITS[0];
		double size = bytes;
		int unit = 0;
		while (size >= 1024 && unit < UNITS.length - 1) {
			size /= 1024;
			unit++;
		}
		return String.format(java.util.Locale.ROOT, "%.1f %s", size, UNITS[unit]);
	}
}
