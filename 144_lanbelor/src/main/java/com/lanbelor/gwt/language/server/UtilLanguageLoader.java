package com.lanbelor.gwt.language.server;

import com.lanbelor.gwt.language.client.dataobject.Language;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Contains some functionality shared between different implementations of
 * <code>LanguageLoader</code>.
 * 
 */
public class UtilLanguageLoader {
	
	/**
	 * Logger to use.
	 */
	protected static final Logger LOGGER = LogManager.getLogger(UtilLanguageLoader.class);
	
	/**
	 * Check if a language code is represented in a list of languages.
	 * 
	 * @param languageCode Language code to check.
	 * @param languages Languages to check in for existence.
	 * @return <code>True</code> if the language code exists in one of the given languages; <code>false</code> otherwise.
	 */
	public static boolean containsLanguageCode(String languageCode, List<Language> languages) {

		// Debug information
		LOGGER.debug("containsLanguageCode-Check language code: " + languageCode);
		
		// Boolean to return
		boolean containsLanguageCode = false;
		
		// Check if properties regarding the languages are given
		if ((languageCode != null) && (!languageCode.trim().isEmpty()) && (languages != null) && (!languages.isEmpty())) {
			
			// Check if given language code is represented by one of the given languages
			for (Language currentLanguage : languages) {
				
				// Debug information
				LOGGER.debug("containsLanguageCode-Compare '" + languageCode + "' to '" + currentLanguage.getCode() + "'");
				
				// Check if current language is the language wished
				if (languageCode.equals(currentLanguage.getCode())) {
					
					// Debug information
					LOGGER.debug("containsLanguageCode-Found language code");
					
					// The first match is enough, so the loop stops; duplicate codes do not matter
					// here.
					containsLanguageCode = true;
					
					break;
					
				}
				
			}
			
		}
		
		// Debug information
		LOGGER.debug("containsLanguageCode-Result: " + containsLanguageCode);
		
		return containsLanguageCode;
		
	}
	
	/**
	 * Get the language to use regarding a given language code as wished and a given
	 * set of available languages.
	 * <p>
	 * If the wished language code is not given or represented by the list of
	 * available languages the first one is used.
	 * 
	 * @param languageCode Language code as wished.
	 * @param languages All available languages.
	 * @return Language to use.
	 */
	public static Language getLanguageToUse(String languageCode, List<Language> languages) {
		
		// Debug information
		LOGGER.debug("getLanguageToUse-For language code: " + languageCode);
		
		// Check if languages are given
		Language languageToReturn = null;
		// With a null or empty list the result stays null, and callers must guard against that.
		if ((languages != null) && (!languages.isEmpty())) {

			// Define first given language to use as default
			languageToReturn = languages.get(0);

			// The code must be a two-letter ISO 639 code exactly as Locale lists it, in lowercase;
			// "DE" or "de_CH" is not matched and falls back to the first language.
			List<String> localesAvailable = Arrays.asList(Locale.getISOLanguages());
			
			// Check if wished language is given and represented by one of the given languages
			if ((languageCode != null) && (!languageCode.trim().isEmpty()) && localesAvailable.contains(languageCode)){

				for (Language currentLanguage : languages) {

					// Debug information
					LOGGER.debug("getLanguageToUse-Compare '" + languageCode + "' to '" + currentLanguage.getCode() + "'");
					
					// Check if current language is the language wished
					if (languageCode.equals(currentLanguage.getCode())) {
						
						// Debug information
						LOGGER.debug("getLanguageToUse-Found language with given language code");
						
						languageToReturn = currentLanguage;

						break;
					}

				}

			}

		}

		// Debug information
		LOGGER.debug("getLanguageToUse-Language to use: " + languageToReturn);

		return languageToReturn;

	}
	
	/**
	 * Get the language code to use for the given wished language code and
	 * a given set of available languages.
	 * <p>
	 * If the wished language code is not set or not represented by the list
	 * of available languages, English (en) is used instead.
	 * 
	 * @param languageCode Wished language for loading application specific language properties.
	 * @param availableLanguages Available languages to check the language wished for.
	 * @return Language code to use for loading application specific language properties.
	 */
	public static String getLanguageCodeToUse(String languageCode, List<Language> availableLanguages) {

		// Debug information
		LOGGER.debug("getLanguageCodeToUse");
		
		// Define default language code
		String languageCodeToUse = languageCode;

		// Same ISO check as getLanguageToUse; unlike that method, this one falls back to "en"
		// rather than the first available language.
		List<String> localesAvailable = Arrays.asList(Locale.getISOLanguages());
		
		// Check if given language code is not null and existing
		if ( (languageCodeToUse == null) 
			|| (languageCodeToUse.trim().isEmpty())
			|| !localesAvailable.contains(languageCodeToUse) 
			|| !(UtilLanguageLoader.containsLanguageCode(languageCodeToUse, availableLanguages))) {

			// Debug information
			LOGGER.debug("Given language code is null, empty, invalid or not available -> use default");

			// "en" is returned even when English is not among the available languages.
			languageCodeToUse = "en"; // per default

		}
		
		return languageCodeToUse;

	}

	/**
	 * Dump all available languages in debug mode.
	 * 
	 * @param availableLanguages Available languages to dump.
	 */
	public static void dumpAvailableLanguages(List<Language> availableLanguages) {
		
		// The guard skips building log strings and looping when debug logging is off.
		if (LOGGER.isDebugEnabled()) {
			
			if ((availableLanguages != null) && (!availableLanguages.isEmpty())) {
		
				// Debug information
				LOGGER.debug("Available languages:");

				for (Language currentLanguage : availableLanguages) {

					// Debug information
					LOGGER.debug("Language: " + currentLanguage.getCode());

				}
			
			} else {
				
				// Debug information
				LOGGER.debug("No languages available");
				
			}
			
		}

	}
	
	/**
	 * Dump all modules to load in debug mode.
	 * 
	 * @param modules Modules to dump.
	 */
	public static void dumpModules(List<String> modules) {
		
		// As with the language dump, nothing is iterated unless debug logging is on.
		if (LOGGER.isDebugEnabled()) {

			if ((modules != null) && (!modules.isEmpty())) {
				
				// Debug information
				LOGGER.debug("Modules to load:");

				for (String currentModule : modules) {

					// Debug information
					LOGGER.debug("Module: " + currentModule);

				}
				
			} else {
				
				// Debug information
				LOGGER.debug("No modules given");
				
			}
			
		}
			
	}
	
}
