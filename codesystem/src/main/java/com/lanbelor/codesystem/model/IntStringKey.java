package com.lanbelor.codesystem.model;

/**
 * A code item for a number with a name: its key is the number (as text), its value the name. Added
 * to a code object, it is found there by the number.
 */
public class IntStringKey extends CI {

	private static final long serialVersionUID = 1L;

	private final int intValue;

	public IntStringKey(int intValue, String stringValue) {
		this.intValue = intValue;
		setAttribute("key", String.valueOf(intValue));
		setAttribute("value", stringValue);
	}

	public int intValue() {
		return intValue;
	}

	public String stringValue() {
		return getValue();
	}
}
