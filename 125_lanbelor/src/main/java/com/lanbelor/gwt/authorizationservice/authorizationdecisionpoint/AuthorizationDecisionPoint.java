/*
 * Fills an authorization map with one Boolean result per decision. The action and resource of each
 * decision go to the injected decider, and the answer is put under that decision's map entry key.
 * The list overload runs the single overload in list order. Each result is also printed, and it is
 * logged through t when t is present.
 */
package com.lanbelor.gwt.authorizationservice.authorizationdecisionpoint;

import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.gwt.authorization.client.Authorization;
import com.lanbelor.translog.soap.STLSoap;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;

public class AuthorizationDecisionPoint {
	protected AuthorizationDecider decider;
	
	public AuthorizationDecisionPoint(AuthorizationDecider decider){
		this.decider = decider;
	}
	
	/**
	 * If the decider throws, the loop stops and the results already put stay in the map.
	 */
	public void decideAccessTo(STLSoap t, SpiritUserClientDto user, Authorization authorizationMap, ArrayList<AuthorizationDecision> decisions) throws EhrException{
		for(AuthorizationDecision currentAuthorizationDecision : decisions){
			decideAccessTo(t, user, authorizationMap, currentAuthorizationDecision);
		}
	}
	
	public void decideAccessTo(STLSoap t, SpiritUserClientDto user, Authorization authorizationMap, AuthorizationDecision decision) throws EhrException{
		String action = decision.getAction();
		String resource = decision.getResource();
		String mapEntry = decision.getMapEntry();
		
		Boolean access = decider.isAllowedTo(t, user, action, resource);
		// The decider's answer is passed on as it is returned, with no default for a null result.
		authorizationMap.put(mapEntry, access);
		
		String logText = mapEntry + ": " + access;
		System.out.println(logText);
		// t may be null, and the result is then only printed to standard output.
		if(t != null){
			t.info(logText);
		}
	}
}
