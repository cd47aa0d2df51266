package com.lanbelor.generalpurpose.utils.id;

/**
 * An identifier could not be generated.
 */
public class IDGeneratorException extends Exception {

	private static final long serialVersionUID = 1L;
}
