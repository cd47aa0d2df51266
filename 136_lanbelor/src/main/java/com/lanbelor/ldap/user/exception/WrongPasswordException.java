package com.lanbelor.ldap.user.exception;

/**
 * A given password does not verify against the one stored for the user.
 */
public class WrongPasswordException extends Exception {

	private static final long serialVersionUID = 4409370811539174921L;

	public WrongPasswordException(String message) {
		super(message);
	}
}
