package com.lanbelor.security.cryptographie.den;

/**
 * A document could not be encrypted, decrypted, signed or checked.
 */
public class DENException extends Exception {

	private static final long serialVersionUID = 1L;

	public DENException(String message) {
		super(message);
	}

	public DENException(String message, Throwable cause) {
		super(message, cause);
	}
}
