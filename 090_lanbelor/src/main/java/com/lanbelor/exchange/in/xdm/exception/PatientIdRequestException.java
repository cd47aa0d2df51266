package com.lanbelor.exchange.in.xdm.exception;

/**
 * <p>Basic import exception (stops the ongoing import process)</p> 
 */
public class PatientIdRequestException extends Exception {
	private static final long serialVersionUID = 3987483096724293861L;
	
	/**
	 * Thrown to stop the import when patient ids do not match.
	 */
	public PatientIdRequestException (final String exception) {
		super (exception);
	}
}
