package com.lanbelor.ldap.user.exception;

/**
 * A user with the same unique identifier already exists.
 */
public class DuplicateUserUIDException extends Exception {

	private static final long serialVersionUID = 1786457211934960353L;
}
