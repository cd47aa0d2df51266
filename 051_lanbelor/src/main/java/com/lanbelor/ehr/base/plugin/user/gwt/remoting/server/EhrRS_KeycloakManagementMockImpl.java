/*
 * Answers the logged-in-user service without any session or plugin lookup: it extends the plain
 * GWT servlet and returns fixed values.
 */
package com.lanbelor.ehr.base.plugin.user.gwt.remoting.server;

import com.google.gwt.user.server.rpc.jakarta.RemoteServiceServlet;
import com.lanbelor.ehr.base.plugin.user.data.KeycloakUserRequest;
import com.lanbelor.ehr.base.plugin.user.data.KeycloakUserResponse;
import com.lanbelor.ehr.base.plugin.user.gwt.remoting.client.EhrRS_KeycloakManagement;
import com.lanbelor.ehr.shared.exception.EhrException;

public class EhrRS_KeycloakManagementMockImpl extends RemoteServiceServlet implements EhrRS_KeycloakManagement {

	private static final long serialVersionUID = -5674858760975187577L;

	@Override
	public KeycloakUserResponse getLoggedInUser() throws EhrException {
		// Every call builds a new response with the same hard-coded profile fields, including the
		// password field, whoever is calling.
		KeycloakUserResponse rsp = new KeycloakUserResponse();
		rsp.setName("Anna");
		rsp.setSurname("Beispiel");
		rsp.setBirthdate("19880325");
		rsp.setKvnr("A123456789");
		rsp.setMail("anna.beispiel@mail.example");
		rsp.setPassword("password123");
		rsp.setPhone("+43000000000");
		rsp.setUid("anna");
		rsp.setUniqueIdentifier("094730");
		
		return rsp;
	}

	@Override
	public KeycloakUserResponse updatePasswordOfLoggedInUser(KeycloakUserRequest rq) throws EhrException {
		// Returns null and ignores the request, so clients receive a null response.
		return null;
	}

}
