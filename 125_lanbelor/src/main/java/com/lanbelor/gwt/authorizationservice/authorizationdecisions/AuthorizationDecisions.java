/*
 * Maps each application's enum constant name to the list of decisions to evaluate for it. The
 * constructor registers two applications, and a get for any other key returns null.
 */
package com.lanbelor.gwt.authorizationservice.authorizationdecisions;

import com.lanbelor.gwt.authorizations.client.SpiritGwtApplicationAuthorization;
import com.lanbelor.gwt.authorizationservice.authorizationdecisionpoint.AuthorizationDecision;

import java.util.ArrayList;
import java.util.HashMap;

public class AuthorizationDecisions extends HashMap<String, ArrayList<AuthorizationDecision>> {
	private static final long serialVersionUID = 7851568734661993393L;
	
	public AuthorizationDecisions(){
		// The admin centre list extends the base application list, so this entry holds the base
		// decisions followed by the admin ones.
		put(SpiritGwtApplicationAuthorization.SPIRIT_GWT_APPLICATION.name(), new SpiritGwtApplicationAuthorizationDecisions());
		put(SpiritGwtApplicationAuthorization.SPIRIT_ADMIN_CENTRE.name(), new SpiritAdminCentreAuthorizationDecisions());
	}
}
