/*
 * Generic regex validator with a configurable language key for its failure text and a mutable
 * priority that starts at 50. The message comes from the application's language properties when
 * loaded, and from the library default otherwise.
 */
package com.lanbelor.gwt.module.modules.userprofile.client.gui.widget.validator;

import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;

import gwt.material.design.client.base.validator.RegExValidator;

public class SpiritRegexValidator extends RegExValidator {

	protected String languageKeyInvalidMessage = "general.invalid.format";
	/**
	 * Exposed through getPriority and setPriority, and the setter accepts any int, including
	 * negative values.
	 */
	protected int priority = 50;

	public SpiritRegexValidator(String pattern) {
		this(pattern, null);
	}

	public int getPriority() {
		return priority;
	}

	public SpiritRegexValidator(String pattern, String languageKeyInvalidMessage) {
		super(pattern);
		// Null or empty keys keep general.invalid.format as the lookup key.
		if (languageKeyInvalidMessage != null && !languageKeyInvalidMessage.isEmpty()) {
			this.languageKeyInvalidMessage = languageKeyInvalidMessage;
		}
	}

	@Override
	public String getInvalidMessage(String key) {
		if (SpiritGwtApplicationAccess.get().getLanguage() != null
				&& SpiritGwtApplicationAccess.get().getLanguage().getLanguageProperties() != null) {
			return SpiritGwtApplicationAccess.get().getLanguage().getLanguageProperties().getString(languageKeyInvalidMessage);
		}
		return super.getInvalidMessage(key);
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
