package com.lanbelor.hl7v3.mapping;

/**
 * A message can not be mapped between HL7 v2 and v3.
 */
public class MappingException extends Exception {

	private static final long serialVersionUID = 1L;

	public MappingException(String message) {
		super(message);
	}

	public MappingException(String message, Throwable cause) {
		super(message, cause);
	}
}
