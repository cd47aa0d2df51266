package com.lanbelor.ldap.connection.control.password.exception;

/**
 * The account of the user is locked by the password policy (too many failed logins).
 */
public class AccountLockedException extends Exception {

	private static final long serialVersionUID = 1L;

	public AccountLockedException(String message) {
		super(message);
	}
}
