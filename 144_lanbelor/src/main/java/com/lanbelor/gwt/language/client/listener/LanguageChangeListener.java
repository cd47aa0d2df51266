package com.lanbelor.gwt.language.client.listener;

import com.google.gwt.i18n.client.HasDirection;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;

/**
 * This listener is to give languages.
 * 
 * <br>
 */
public interface LanguageChangeListener {

	/**
	 * This function is called when the initial language is received.
	 * 
	 * <br>
	 * 
	 * @param selected_language_code the language code {@link String}
	 * @param direction the display direction of the language
	 * @param main_language_properties
	 */
	public void onLanguageInitialRecieve(final String selected_language_code,
			final HasDirection.Direction direction,
			final LanguageProperties main_language_properties);

	/**
	 * This function is called by a change of language.
	 * 
	 * <br>
	 * 
	 * @param selected_language_code the language code {@link String}
	 * @param direction the display direction of the language
	 * @param main_language_properties
	 */
	public void onLanguageChange(final String selected_language_code,
			final HasDirection.Direction direction,
			final LanguageProperties main_language_properties);

}
