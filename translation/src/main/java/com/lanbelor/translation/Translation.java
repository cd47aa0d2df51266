package com.lanbelor.translation;

/**
 * Language handling of the Spirit applications: the language part of a locale.
 */
public class Translation {

	private Translation() {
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
}
