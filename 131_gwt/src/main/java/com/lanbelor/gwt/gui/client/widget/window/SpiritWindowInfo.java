/*
 * Localizes the Close button of SpiritWindowInfoBasic, taking its text from the current language's
 * properties under a configurable key that defaults to general.close.
 */
package com.lanbelor.gwt.gui.client.widget.window;

import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.language.LanguageManager;

public class SpiritWindowInfo extends SpiritWindowInfoBasic implements LanguageListener {

	protected LanguageEvent language;

	protected String languageKeyButtonClose = "general.close";

	public SpiritWindowInfo() {
		this("", "");
	}

	public SpiritWindowInfo(String title, String text) {
		this(title, text, ContentType.TEXT);
	}

	public SpiritWindowInfo(String title, String text, ContentType contentType) {
		super(title, text, contentType);

		// This runs after super has built buttonClose, so it can apply the language that is
		// current at construction.
		onLanguageChange(LanguageManager.getInstance().getLanguageAsEvent());
	}

	@Override
	public void onLanguageChange(LanguageEvent languageEvent) {
		language = languageEvent;

		// With no event or no properties, the button keeps its previous text.
		if (language != null && language.getLanguageProperties() != null) {

			buttonClose.setText(language.getLanguageProperties().getString(languageKeyButtonClose));
		}
	}

	public void setLanguageKeyButtonClose(String languageKeyButtonClose) {
		this.languageKeyButtonClose = languageKeyButtonClose;

		// Reapplies the last stored language so that a new key shows at once.
		onLanguageChange(language);
	}

}
