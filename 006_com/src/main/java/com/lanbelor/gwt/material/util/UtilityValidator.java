package com.lanbelor.gwt.material.util;

import gwt.material.design.client.base.validator.AbstractValidator;
import gwt.material.design.client.base.validator.Validator;

/**
 * Validators the Material input widgets share.
 */
public class UtilityValidator {

	/**
	 * Rejects empty and whitespace-only text, with the message key "general.field.mandatory".
	 */
	public static Validator<String> getTextBoxNotEmptyValidator() {
		return new AbstractValidator<String>("general.field.mandatory") {

			@Override
			public int getPriority() {
				return 0;
			}

			@Override
			public boolean isValid(String value) {
				return value != null && !value.trim().isEmpty();
			}
		};
	}
}
