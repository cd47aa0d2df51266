package com.lanbelor.valueset.model.impl;

import com.lanbelor.valueset.model.interfaces.IntCode;

/**
 * A code of a scheme set with a number (an "IntCode" element): its key is the code, its attribute
 * "intValue" the number (the key's number when not set), its value the code's name.
 */
public class IntCodeImpl extends CodeImpl implements IntCode {

	private static final long serialVersionUID = 1L;

	public IntCodeImpl() {
	}

	@Override
	public int intValue() {
		return Integer.parseInt(getAttrVal("intValue", getKey()).trim());
	}

	@Override
	public String stringValue() {
		return getValue();
	}

	@Override
	public String toStringAndIntValue() {
		return getValue() + "(" + intValue() + ")";
	}
}
