/*
 * An ApplicationException subtype with no state of its own beyond serialVersionUID; its three
 * constructors only forward a message, a cause or both to the superclass.
 */
package com.lanbelor.hl7.applications.v2v3bridge.command;

import ca.uhn.hl7v2.app.ApplicationException;

public class NoPatientClassFoundException extends ApplicationException {

	private static final long serialVersionUID = 1416314912357541308L;

	public NoPatientClassFoundException(String message, Throwable cause) {
		super(message, cause);

	}

	public NoPatientClassFoundException(String message) {
		super(message);

	}

	public NoPatientClassFoundException(Throwable cause) {
		super(cause);

	}

}
