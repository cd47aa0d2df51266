package com.lanbelor.gwt.text;

/**
 * The Class UtilTextFormat.
 */
public class UtilTextFormat {

	/**
	 * Formats Strings with left pads.
	 * 
	 * @param number
	 *            the String with the number to format
	 * @param pads
	 *            the number of digits
	 * @param padChar
	 *            the padding Character
	 * @return the formated String
	 */
	public static String padLeft(String number, final int pads, final char padChar) {
		// A negative or zero difference means the input already fills the width; it is returned
		// unchanged and never truncated. Example: padLeft("42", 5, '0') gives "00042",
		// padLeft("12345", 3, '0') gives "12345".
		final int toPad = pads - number.length();
		if (toPad > 0) {
			final char[] chars = new char[toPad];
			for (int i = 0; i < chars.length; i++) {
				chars[i] = padChar;
			}
			return new String(chars) + number;
		} else
			return number;
	}

	/**
	 * Formats Strings with left pads using 0s as fill characters.
	 * 
	 * @param number
	 *            the String with the number to format
	 * @param pads
	 *            the number of digits
	 * @return the formated String
	 */
	public static String padLeft(final String number, final int pads) {
		// Fixed-width numeric formatting, e.g. padLeft("7", 3) gives "007".
		return padLeft(number, pads, '0');
	}

	/**
	 * Determines the maximum length of the input Strings.
	 * 
	 * @param strings
	 *            input Strings to process
	 * @return maximum length of the input Strings
	 */
	public static int getMaxDigits(final String... strings) {
		// Starts at zero, so an empty argument list yields 0; a null element in the list throws
		// NullPointerException.
		int digits = 0;
		for (final String current : strings) {
			final int currentLength = current.length();
			if (currentLength > digits) {
				digits = currentLength;
			}
		}
		return digits;
	}

}
