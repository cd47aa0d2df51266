/*
 * Opens and closes sessions on a SOAP session service. login packs the user id, password and
 * hospital id into a login context and returns the session id from the reply. logout sends that id
 * back and reports the reply's status flag. Both calls go through getSessionServicePort, which
 * builds the shared static service and this instance's port once each from a classpath WSDL.
 */
package com.lanbelor.ipack.ws._4060.client;

import com.lanbelor.ipack.ws._4060.session.SessionService;
import com.lanbelor.ipack.ws._4060.session.SessionServicePortType;
import com.lanbelor.ipack.ws._4060.sessionmessageinput.LoginRequest;
import com.lanbelor.ipack.ws._4060.sessionmessageinput.LogoutRequest;
import com.lanbelor.ipack.ws._4060.sessionmessageoutput.LoginResponse;
import com.lanbelor.ipack.ws._4060.sessionmessageoutput.LogoutResponse;
import com.lanbelor.ipack.ws._4060.sessionmodel.LoginContext;
import com.lanbelor.ws.soap.JAXWSClient;

import java.net.URL;

import javax.xml.soap.SOAPException;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.soap.AddressingFeature;

public class SessionClient extends JAXWSClient {
	// web service instance
	private static SessionService sessionService = null;
	
	// port instances (in a multi threaded environment, port instances should be unique per thread!)
	private SessionServicePortType sessionPort = null;

	/**
	 * Works like the document client's port getter: lazy service, then lazy port, with connection
	 * properties set again on each call.
	 */
	protected final synchronized SessionServicePortType getSessionServicePort() throws SOAPException {
		if (sessionService == null) {
			// initialize web service client-side representation
			URL localWSDL = new WSDLurl().getSessionServiceWSDL();
			sessionService = new SessionService(localWSDL);
		}

		if (sessionPort == null) {
			if (isAddressingFeature()) {
				// enables WS Addressing
				sessionPort = sessionService.getSessionServicePort(new AddressingFeature(true, true));
			} else {
				sessionPort = sessionService.getSessionServicePort();
			}
		}

		// set up connection properties for the port
		setConnectionProperties((BindingProvider)sessionPort);

		return sessionPort;
	}
	
	public String login(String userId, String password, String hospitalId) throws SOAPException {
		LoginContext loginContext = new LoginContext();
		loginContext.setHospitalId(hospitalId);
		loginContext.setUserId(userId);
		loginContext.setUserPassword(password);
		LoginRequest loginRequest = new LoginRequest();
		loginRequest.setContext(loginContext);
		LoginResponse output = getSessionServicePort().login(loginRequest);
		// The returned id is the value later passed to logout and to document requests.
		return output.getSessionId();		
	}
	
	public boolean logout(String sessionId) throws SOAPException {
		LogoutRequest logoutRequest = new LogoutRequest();
		logoutRequest.setSessionId(sessionId);
		LogoutResponse output = getSessionServicePort().logout(logoutRequest);
		// A false result means the service answered but its status reported no success.
		return output.getStatus().isSuccess();
	}
}
