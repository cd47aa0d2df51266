package com.lanbelor.gwt.gui.client.widget.textbox.validator;

/**
 * Validates an e-mail address: a local part, one "@" and a domain with at least one dot and a
 * top-level part of two or more letters.
 *
 */
public class EmailValidator extends Validator{
	
	private static final String EMAIL_PATTERN = "^[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*@([A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?\\.)+[A-Za-z]{2,}$";
	
	/**
	 * Validate an e-mail address
	 * @param input			Address to validate
	 * @return				True - If the address is well-formed; false for null
	 */
	@Override
	public boolean validate(String input) {
		return input != null && input.matches(EMAIL_PATTERN);
	}

}
