package com.lanbelor.ldap.user.exception;

/**
 * The user looked up is not the one expected, or does not exist.
 */
public class WrongUserException extends Exception {

	private static final long serialVersionUID = -5290413950667785208L;
}
