package com.lanbelor.generalpurpose.utils.locale;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Helpers for language codes in file names.
 */
public class UtilLocale
{
	private static final List<String> ISO_LANGUAGES = Arrays.asList(Locale.getISOLanguages());

	private UtilLocale()
	{
	}

	/**
	 * @return true for a two-letter ISO 639 language code such as "de" or "EN"
	 */
	public static boolean isValidLanguageCode(String languageCode)
	{
		return languageCode != null && ISO_LANGUAGES.contains(languageCode.toLowerCase(Locale.ROOT));
	}

	/**
	 * Puts "_" and the language code before the file name extension, e.g. "style.css" and "de" give
	 * "style_de.css"; a name without extension gets it at the end.
	 * 
	 * @param returnNull what to give for a null name or an invalid language code: null when true, else
	 *            the file name unchanged
	 */
	public static String appendLanguageCodeBeforeFilenameExtension(String fileName, String languageCode, boolean returnNull)
	{
		if (fileName == null || !isValidLanguageCode(languageCode))
		{
			return returnNull ? null : fileName;
		}
		int extensionIndex = fileName.lastIndexOf('.');
		int separatorIndex = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
		if (extensionIndex <= separatorIndex + 1)
		{
			return fileName + "_" + languageCode;
		}
		return fileName.substring(0, extensionIndex) + "_" + languageCode + fileName.substring(extensionIndex);
	}
}
