package com.lanbelor.gwt.material.validator;

import gwt.material.design.client.base.validator.BlankValidator;

/**
 * Marks an empty value as invalid, with the given message, at the given priority.
 */
public class ValidatorEmpty extends BlankValidator<String> {

	private final int priority;

	public ValidatorEmpty(String message, int priority) {
		super(message);
		this.priority = priority;
	}

	@Override
	public int getPriority() {
		return priority;
	}
}
