package com.lanbelor.gwt.authorization.client;

/**
 * An interface to be implemented by other classes that would like to load authorization
 *
 */
public interface AuthorizationListener {
	/**
	 * Receive the authorization
	 * @param authorization the authorization data structure
	 */
	public void onAuthorizationLoad(Authorization authorization);
}
