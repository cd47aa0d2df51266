/*
 * An ApplicationException thrown by NormalizeDomain when a patient ID's domain lacks its type,
 * cannot be completed or is unknown; the constructors only forward a message and a cause.
 */
package com.lanbelor.hl7.applications.v2v3bridge.command;

import ca.uhn.hl7v2.app.ApplicationException;

public class WrongDomainException extends ApplicationException {

	private static final long serialVersionUID = 4001860213972699594L;

	public WrongDomainException(String message, Throwable cause) {
		super(message, cause);

	}

	public WrongDomainException(String message) {
		super(message);

	}

	public WrongDomainException(Throwable cause) {
		super(cause);

	}

}
