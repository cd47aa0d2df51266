/*
 * Server side of the logged-in-user service: each call fetches the plugin access object registered
 * in the current EHR session and forwards to it, passing null as the second argument.
 */
package com.lanbelor.ehr.base.plugin.user.gwt.remoting.server;

import com.lanbelor.ehr.base.plugin.user.KeycloakManagementEBPAccess;
import com.lanbelor.ehr.base.plugin.user.data.KeycloakUserRequest;
import com.lanbelor.ehr.base.plugin.user.data.KeycloakUserResponse;
import com.lanbelor.ehr.base.plugin.user.gwt.remoting.client.EhrRS_KeycloakManagement;
import com.lanbelor.ehr.gwt.remoting.server.SpiritRemoteServiceServlet;
import com.lanbelor.ehr.shared.exception.EhrException;

public class EhrRS_KeycloakManagementImpl extends SpiritRemoteServiceServlet implements EhrRS_KeycloakManagement {

	private static final long serialVersionUID = 1213455560831393057L;

	/**
	 * The lookup is repeated on every call; the cast throws ClassCastException if the object
	 * registered under this key is of another type.
	 */
	private KeycloakManagementEBPAccess getPluginAccess() throws EhrException {
	    return ((KeycloakManagementEBPAccess) getEhrSession().getPluginAccess("KeycloakManagementEBP"));
	}

	@Override
	public KeycloakUserResponse getLoggedInUser() throws EhrException {
		return getPluginAccess().getLoggedInUser(null);
	}

	public KeycloakUserResponse updatePasswordOfLoggedInUser(KeycloakUserRequest rq) throws EhrException {
		// The request is handed on unchanged; any EhrException from the plugin reaches the client.
		return getPluginAccess().updatePasswordOfLoggedInUser(rq, null);
	}

}
