/*
 * Lets an input widget redraw its texts for a newly chosen language.
 */
package com.lanbelor.gwt.configuration.client.widget.input;

import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;

public interface InputTranslation {

	public void changeLanguage(LanguageProperties language_properties);
}
