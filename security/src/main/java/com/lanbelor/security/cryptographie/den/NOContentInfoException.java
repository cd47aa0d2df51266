package com.lanbelor.security.cryptographie.den;

/**
 * The data is no CMS ContentInfo (not encrypted, signed or digested).
 */
public class NOContentInfoException extends Exception {

	private static final long serialVersionUID = 1L;

	public NOContentInfoException(String message, Throwable cause) {
		super(message, cause);
	}
}
