package com.lanbelor.generalpurpose.utils;

import java.util.List;

/**
 * Small string helpers.
 */
public class SUtil {

	/**
	 * True for null and for the empty string.
	 */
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
