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

	/**
	 * The ISO 3166 two-letter code of a country given as two- or three-letter code ("AUT" gives "AT"); a
	 * code it does not know as given.
	 */
	public static String mapCountry(String strCountry) {
		if (strCountry == null)
			return null;
		String country = strCountry.trim();
		if (country.length() == 3)
			for (String iso : java.util.Locale.getISOCountries())
				if (new java.util.Locale("", iso).getISO3Country().equalsIgnoreCase(country))
					return iso;
		return country;
	}

	/**
	 * The locale of a country and a language given as two- or three-letter code ("AT" and "ger" give
	 * "de-AT").
	 */
	public static String mapLocale(String strCountry, String strLanguage) {
		String language = strLanguage == null ? "" : strLanguage.trim().toLowerCase();
		if (language.length() == 3)
			for (String iso : java.util.Locale.getISOLanguages())
				if (new java.util.Locale(iso).getISO3Language().equals(language) || ("ger".equals(language) && "de".equals(iso)))
					language = iso;
		return strCountry == null || strCountry.isEmpty() ? language : language + "-" + strCountry;
	}

	/**
	 * The label of the key in the language of the locale (the label properties
	 * translation/&lt;language&gt;.properties of the configuration folder, else of the classpath); the
	 * key itself where there is no label.
	 */
	public static String translateLabel(String strKey, String strLocale) {
		String language = getLanguageFromLocale(strLocale);
		if (language == null)
			return strKey;
		return loadLanguage(language).getProperty(strKey, strKey);
	}

	/**
	 * The label properties of the language (translation/&lt;language&gt;.properties of the
	 * configuration folder, else of the classpath; none: empty).
	 */
	public static Properties loadLanguage(String language) {
		Properties labels;
		synchronized (languages) {
			labels = languages.get(language);
			if (labels == null) {
				labels = new Properties();
				java.io.File file = new java.io.File(new java.io.File(System.getProperty("spiritCfgDir", "spiritCfg"), "translation"), language + ".properties");
				try (java.io.InputStream in = file.isFile() ? new java.io.FileInputStream(file)
						: Translation.class.getClassLoader().getResourceAsStream("translation/" + language + ".properties")) {
					if (in != null)
						labels.load(new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8));
				} catch (java.io.IOException e) {
					// no labels: the keys are answered
				}
				languages.put(language, labels);
			}
		}
		return labels;
	}
}
