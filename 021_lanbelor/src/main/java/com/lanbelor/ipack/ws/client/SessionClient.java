/*
 * Opens and closes sessions on the remote session service. login sends hospital, user and password
 * and returns the session id the server issues. logout sends that id back and returns the server's
 * success flag. Both go through a port built lazily from the bundled WSDL, with an optional
 * WS-Addressing feature.
 */
package com.lanbelor.ipack.ws.client;

import com.lanbelor.ipack.ws.session.LoginContextCT;
import com.lanbelor.ipack.ws.session.LoginInputCT;
import com.lanbelor.ipack.ws.session.LoginOutputCT;
import com.lanbelor.ipack.ws.session.LogoutInputCT;
import com.lanbelor.ipack.ws.session.LogoutOutputCT;
import com.lanbelor.ipack.ws.session.SessionService;
import com.lanbelor.ipack.ws.session.SessionServicePortType;
import com.lanbelor.ws.soap.JAXWSClient;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPException;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.soap.AddressingFeature;

public class SessionClient extends JAXWSClient {

	/**
	 * Static, shared by all SessionClient instances; the port below is per instance.
	 */
	private static SessionService sessionService = null;
	private SessionServicePortType sessionPort = null;
	
	protected final synchronized SessionServicePortType getSessionServicePort() throws javax.xml.soap.SOAPException {
		if (sessionService == null) {
			URL localWSDL = new WSDLurl().getSessionServiceWSDL();
			sessionService = new SessionService(localWSDL, new QName("http://www.cgm.com/types/com/cg/ihe/ws", "SessionService"));
		}
		if (sessionPort == null) {
			// AddressingFeature(true, true) enables WS-Addressing and marks it required.
			if (isAddressingFeature())
				sessionPort = sessionService.getSessionServicePort(new AddressingFeature(true, true));
			else
				sessionPort = sessionService.getSessionServicePort();
		}
		// Reapplied on every call, so each request goes out with the current connection settings.
		setConnectionProperties((BindingProvider)sessionPort);
		return sessionPort;
	}
	
	public String login(String userId, String password, String hospitalId) throws SOAPException {
		LoginContextCT loginContext = new LoginContextCT();
		loginContext.setHospitalId(hospitalId);
		loginContext.setUserId(userId);
		loginContext.setUserPassword(password);
		LoginInputCT loginInputCT = new LoginInputCT();
		loginInputCT.setContext(loginContext);
		LoginOutputCT output = getSessionServicePort().login(loginInputCT);
		// The returned id is what DocumentClient.retrieve and logout take.
		return output.getResult().getSessionId();
	}

	public boolean logout(String sessionId) throws SOAPException {
		LogoutInputCT logoutInputCT = new LogoutInputCT();
		logoutInputCT.setSessionId(sessionId);
		LogoutOutputCT output = getSessionServicePort().logout(logoutInputCT);
		return output.getResult().isSuccess();
	}

}
