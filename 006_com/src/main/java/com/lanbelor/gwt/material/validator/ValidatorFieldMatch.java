package com.lanbelor.gwt.material.validator;

import com.google.gwt.user.client.ui.HasValue;

import gwt.material.design.client.base.validator.FieldMatchValidator;

/**
 * Marks a value that differs from the value of the other field as invalid, with the given message, at the given
 * priority.
 */
public class ValidatorFieldMatch extends FieldMatchValidator<String> {

	private final int priority;

	public ValidatorFieldMatch(HasValue<String> field, String message, int priority) {
		super(field, message);
		this.priority = priority;
	}

	@Override
	public int getPriority() {
		return priority;
	}
}
