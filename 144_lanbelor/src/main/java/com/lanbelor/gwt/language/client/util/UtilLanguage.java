package com.lanbelor.gwt.language.client.util;

import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;

/**
 * the util class to provide language properties an so on.<br>
 * 
 * <br>
 */
public class UtilLanguage {

	/**
	 * This function will used to get the needed text from the LanguageProperties file that are updated through the CountryChooser and LanguageChooser
	 * 
	 * <br>
	 * 
	 * @param language_properties the {@link LanguageProperties} text file that is through {@link LanguageChangeListener#onLanguageChange(String, Direction, LanguageProperties)} provided
	 * @param text_key the key to use to get the specific text from the {@link LanguageProperties} file <br/>
	 *        Beispiel : LOGIN.USERNAME
	 * @param default_text the default text to return if the given LanguageProperties file in null or the property with the specified key was not found <br/>
	 *        Beispiel : Username
	 *        <ul>
	 *        <b>EXAMPLE:</b>
	 *        <li>language_properties : {EN :
	 *        {LOGIN.USERNAME : 'Username'}, EL : {LOGIN.USERNAME : 'Όνομα
	 *        χρήστη'}}</li>, text_key : LOGIN.USERNAME, default_text :
	 *        'Standard username'
	 *        <li>RESULT : Όνομα χρήστη</li>
	 *        </ul>
	 *        <ul>
	 *        <b>EXAMPLE:</b>
	 *        <li>language_properties : {EN : {LOGIN.USERNAME : 'Username'}, EL : {LOGIN.USERNAME : 'Όνομα χρήστη'}}</li>, text_key : LOGIN.USERNAME_FAIL, default_text : 'Standard username'
	 *        <li>RESULT : Standard username</li>
	 *        </ul>
	 * @return the text in the specified language or the default if the key is not found or the properties is null
	 */
	public static String getTextViaLanguage(LanguageProperties language_properties,
			String text_key, String default_text) {
		// A null properties object, a null key or a key made only of whitespace never reaches the
		// lookup, so the caller always gets default_text back, even when that default is null.
		if (language_properties == null || text_key == null || text_key.trim().isEmpty()) {
			return default_text;
		}
		return language_properties.getStringOrDefault(text_key, default_text);
	}

	/**
	 * This function will used to get the needed text from the LanguageProperties file that are updated through the CountryChooser and LanguageChooser
	 * 
	 * <br>
	 * 
	 * @param language_properties the {@link LanguageProperties} text file that is through {@link LanguageChangeListener#onLanguageChange(String, Direction, LanguageProperties)} provided
	 * @param text_key the key to use to get the specific text from the {@link LanguageProperties} file <br/>
	 *        Beispiel : LOGIN.ALERT_MESSAGE
	 * @param default_text the default text to return if the given LanguageProperties file in null or the property with the specified key was not found <br/>
	 *        Beispiel : Die eingebenen Zugangsdaten sind nicht korrekt.
	 *        <ul>
	 *        <b>EXAMPLE:</b>
	 *        <li>language_properties : {EN : {LOGIN.ALERT_MESSAGE :
	 *        'Input is not correct'}, EL : {LOGIN.ALERT_MESSAGE : 'Το κείμενο
	 *        είναι σωστό'}}</li>, text_key : LOGIN.ALERT_MESSAGE, default_text
	 *        : 'Please contact the support for problem solving.'
	 *        <li>RESULT : Το κείμενο είναι σωστό</li>
	 *        </ul>
	 *        <ul>
	 *        <b>EXAMPLE: </b>
	 *        <li>language_properties : {EN : {LOGIN.ALERT_MESSAGE : 'Input is not correct'}, EL : {LOGIN.ALERT_MESSAGE : 'Το κείμενο είναι σωστό'}}</li>, text_key :
	 *        LOGIN.ALERT_MESSAGE_FAIL, default_text : 'Please contact the support for problem solving.'
	 *        <li>RESULT : Please contact the support for problem solving.</li>
	 *        </ul>
	 * @param message_params String array containing the values that should be put into the message where as %s for example is
	 * @return the text in the specified language or the default if the key is not found or the properties is null
	 */
	public static String getTextViaLanguage(LanguageProperties language_properties,
			String text_key,
			String default_text,
			String[] message_params) {
		// Same guard as the simpler overload, so an empty key still returns default_text before
		// the message parameters are looked at.
		if (language_properties == null || text_key == null || text_key.trim().isEmpty()) {
			return default_text;
		}
		// A null or empty parameter array falls back to the plain lookup with no substitution.
		if (message_params == null || message_params.length <= 0) {
			return language_properties.getStringOrDefault(text_key, default_text);
		} else {
			String the_text = language_properties.getString(text_key, message_params);
			// The key coming back unchanged is taken as "not found". The default is used only if
			// it has text; a null or blank default leaves the key itself as the result.
			return ((text_key).equals(the_text) && (default_text != null && !default_text.trim().isEmpty())) ? default_text : the_text;
		}
	}

}
