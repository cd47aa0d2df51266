package com.lanbelor.gwt.authorization;

/**
 * The authorizations of the logged in user, checked by access name.
 */
public interface UserAuthorization {

	/**
	 * @param access Name of the access right, e.g. "attestionOnBehalfOf".
	 * @return <code>True</code> if the user has this access.
	 */
	boolean getAuthorizationForAccess(String access);
}
