/*
 * Generic field-match validator that reads its failure text from the application's language
 * properties under a configurable key, which defaults to general.do.not.match. It falls back to
 * the library message when no language or properties are loaded.
 */
package com.lanbelor.gwt.module.modules.userprofile.client.gui.widget.validator;

import com.google.gwt.user.client.ui.HasValue;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;

import gwt.material.design.client.base.validator.FieldMatchValidator;

public class SpiritFieldMatchValidator<T> extends FieldMatchValidator<T> {

	protected String languageKeyInvalidMessage = "general.do.not.match";

	public SpiritFieldMatchValidator(HasValue<T> verifyField) {
		this(verifyField, null);
	}

	public SpiritFieldMatchValidator(HasValue<T> verifyField, String languageKeyInvalidMessage) {
		super(verifyField);
		// Null or empty keys keep the default, so the one-argument constructor passing null
		// behaves the same as omitting the key.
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
}
