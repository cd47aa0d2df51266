package com.lanbelor.gwt.ehr.gui.client.authorization;

/**
 * Receives the authorization map once it has been loaded or replaced by a failure.
 */
public interface AuthorizationListener
{

	/**
	 * This method is invoked when an authorization map is ready to consume.
	 * 
	 * @param authorization
	 *            The authorization map.
	 */
	public void onAuthorizationLoad(Authorization authorization);


}
