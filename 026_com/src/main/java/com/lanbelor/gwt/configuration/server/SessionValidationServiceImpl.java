/*
 * Reports the login organisation DN and the user DN of the user tied to the calling HTTP session,
 * looked up by session id in the EhrApplication singleton. A missing application, session or user
 * each ends the call with a ServletException, and unexpected failures are printed before the base
 * class handles them.
 */
package com.lanbelor.gwt.configuration.server;

import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.gwt.configuration.client.rpc.SessionValidationService;
import com.lanbelor.gwt.rpc.server.VerboseRemoteServiceServlet;

import jakarta.servlet.ServletException;

/**
 * Very simple implementation to return the available login information about the current user.
 */
public class SessionValidationServiceImpl extends VerboseRemoteServiceServlet implements
		SessionValidationService {

	private static final long serialVersionUID = -2927836765063803823L;

	@Override
	public String[] validateSession() throws ServletException {
		EhrApplication application = EhrApplication.getInstance();
		System.out.println("SessionValidationServiceImpl application " + application);
		if (application == null) {
			throw new ServletException("No application available!");
		}			
		// getSession creates a new session when none exists; its id then matches no EhrSession,
		// and the null check below reports it.
		String sessionId = getThreadLocalRequest().getSession().getId();
		System.out.println("SessionValidationServiceImpl sessionID " + sessionId);
		EhrSessionBase session = application.getEhrSession(sessionId);
		System.out.println("SessionValidationServiceImpl session " + session);
		
		if (session == null) {
			throw new ServletException("No session available!");			
		}
		System.out.println("SessionValidationServiceImpl session.getUsr() " + session.getUsr());
		if (session.getUsr() == null) {
			throw new ServletException("No user available!");			
		}
		
		// Index 0 holds the organisation DN and index 1 the user DN, which the client must read in
		// this order.
		return new String[] {
			session.getUsr().getLoginOrganisationDN(),
			session.getUsr().getUserDN()
		};
	}
	
	@Override 
	protected void doUnexpectedFailure(Throwable e) { 
		System.out.println("----------------------------------------------------------------------");
		System.out.println("This Exception was catched by GWT (thats not nice, we want to see it!)");
		System.out.println("----------------------------------------------------------------------");
		e.printStackTrace();
		// The base class still handles the failure after it is printed.
		super.doUnexpectedFailure(e); 
	}	

}
