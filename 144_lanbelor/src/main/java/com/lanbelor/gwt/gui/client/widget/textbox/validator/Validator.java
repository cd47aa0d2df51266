package com.lanbelor.gwt.gui.client.widget.textbox.validator;

/**
 * Custom Validator
 *
 */
public abstract class Validator{
	
	/**
	 * Validate input
	 * @param input			Input to validate
	 * @return				True - If validated
	 */
	public abstract boolean validate(String input);

}
