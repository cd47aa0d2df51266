/*
 * Looks up the authorization-decision object for an application name in a static table filled once
 * when the class loads. Each key is the enum constant name of one of four SpiritGwtApplication
 * values, so callers must pass exactly that name. Any other string, including null, gets null back
 * from the lookup. The private constructor keeps the class from being instantiated.
 */
package com.lanbelor.gwt.authorizationservice.server;

import com.lanbelor.gwt.authorizations.client.SpiritGwtApplication;
import com.lanbelor.gwt.authorizationservice.authorizationdecisions.SpiritAdminCentreAuthorizationDecisions;
import com.lanbelor.gwt.authorizationservice.authorizationdecisions.SpiritGwtApplicationAuthorizationDecisions;
import com.lanbelor.gwt.authorizationservice.authorizationdecisions.SpiritHealthPortalAuthorizationDecisions;
import com.lanbelor.gwt.authorizationservice.authorizationdecisions.SpiritPatientPortalAuthorizationDecisions;
import com.lanbelor.gwt.authorizationservice.authorizationdecisions.SpiritTransaktionslogNoebisAuthorizationDecisions;

import java.util.HashMap;

public class AuthorizationDecisionMapper {

	private AuthorizationDecisionMapper(){				
	}	
	
	/**
	 * Written only by the static block below and never changed afterwards in this class, so
	 * lookups see a fixed set of four entries.
	 */
	private static HashMap<String, SpiritGwtApplicationAuthorizationDecisions> authorizationDecisionsMap = new HashMap<String, SpiritGwtApplicationAuthorizationDecisions>();
	
	static{
		authorizationDecisionsMap.put(SpiritGwtApplication.SpiritAdminCentre.name(), new SpiritAdminCentreAuthorizationDecisions());
		authorizationDecisionsMap.put(SpiritGwtApplication.SpiritHealthPortal.name(), new SpiritHealthPortalAuthorizationDecisions());
		authorizationDecisionsMap.put(SpiritGwtApplication.SpiritPatientPortal.name(), new SpiritPatientPortalAuthorizationDecisions());
		authorizationDecisionsMap.put(SpiritGwtApplication.SpiritTransaktionslogNoebis.name(), new SpiritTransaktionslogNoebisAuthorizationDecisions());
	}	
	
	/**
	 * Package-private; each name maps to a single instance made at class load, so every call for
	 * the same name returns the same object.
	 */
	static SpiritGwtApplicationAuthorizationDecisions getAuthorizationDecisions(String ehrApplicationName){
		return authorizationDecisionsMap.get(ehrApplicationName);
	}	
}
