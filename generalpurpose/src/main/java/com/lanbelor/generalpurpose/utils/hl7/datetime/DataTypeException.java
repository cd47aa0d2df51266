package com.lanbelor.generalpurpose.utils.hl7.datetime;

/**
 * An HL7 date/time value that could not be read or written (an HL7 DataTypeException).
 */
public class DataTypeException extends ca.uhn.hl7v2.model.DataTypeException {

	private static final long serialVersionUID = 1L;

	public DataTypeException(String message) {
		super(message);
	}
}
