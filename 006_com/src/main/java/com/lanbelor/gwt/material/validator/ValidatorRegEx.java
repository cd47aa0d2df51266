package com.lanbelor.gwt.material.validator;

import gwt.material.design.client.base.validator.RegExValidator;

/**
 * Marks a value that does not match the regular expression as invalid, with the given message, at the given
 * priority.
 */
public class ValidatorRegEx extends RegExValidator {

	private final int priority;

	/**
	 * At the default priority 0.
	 */
	public ValidatorRegEx(String regEx, String message) {
		this(regEx, message, 0);
	}

	public ValidatorRegEx(String regEx, String message, int priority) {
		super(regEx, message);
		this.priority = priority;
	}

	@Override
	public int getPriority() {
		return priority;
	}
}
