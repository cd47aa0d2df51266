package com.lanbelor.gwt.language.client.listener;

import com.lanbelor.gwt.language.client.dataobject.Language;

/**
 * This listener is notified when the selected country changes and receives
 * the languages of the new country.
 * 
 * <br>
 * 
 * @see {@link com.lanbelor.gwt.language.client.dataobject.Country }
 */
public interface CountryChangeListener {

	/**
	 * Receives null when the country is cleared to the empty entry, otherwise the languages of the
	 * chosen country.
	 */
	public void onCountryChange(Language[] language);

}
