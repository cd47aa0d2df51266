package com.lanbelor.translation;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Language handling of the Spirit applications: the language part of a locale.
 */
public class Translation {

	/** The label properties per language, read on first use and kept until reloadLanguageProperties. */
	private static final Map<String, Properties> languages = new HashMap<String, Properties>();

	private Translation() {
	}

	/**
	 * Drops the label properties read so far: the files are read again on the next use.
	 */
	public static void reloadLanguageProperties() {
		synchronized (languages) {
			languages.clear();
		}
	}

	/**
	 * The language code (two-letter ISO 639-1 code) of a locale such as "de-AT": its first two
	 * characters, as given ("DE-at" gives "DE"). A two-letter value is already a language.
	 *
	 * @return the language code, or null for a null, empty or one-character locale
	 */
	public static String getLanguageFromLocale(String strLocale) {
		if (strLocale == null || strLocale.length() < 2)
			return null;
		return strLocale.substring(0, 2);
	}

	/**
	 * The country code of a locale such as "de-AT" or "de_AT": the part after the separator ("AT").
	 *
	 * @return the country code, or null for a locale without one
	 */
	public static String getCountryFromLocale(String strLocale) {
		if (strLocale == null)
			return null;
		String[] parts = strLocale.split("[-_]");
		return parts.length > 1 && !parts[1].isEmpty() ? parts[1] : null;
	}
}
