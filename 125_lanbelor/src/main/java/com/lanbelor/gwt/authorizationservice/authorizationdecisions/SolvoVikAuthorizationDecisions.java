/*
 * Decision list holding the inherited base application decisions followed by two form module
 * decisions.
 */
package com.lanbelor.gwt.authorizationservice.authorizationdecisions;

import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.authorizationservice.authorizationdecisionpoint.ModuleAuthorizationDecision;

public class SolvoVikAuthorizationDecisions extends SpiritGwtApplicationAuthorizationDecisions {
	private static final long serialVersionUID = 2363581297753894701L;

	public SolvoVikAuthorizationDecisions(){
		// These are appended after the inherited entries because the superclass constructor runs
		// first.
		this.add(new ModuleAuthorizationDecision(ModuleAuthorizationRule.ACCESS_MODULE_SPIRIT_FORMS));
		this.add(new ModuleAuthorizationDecision(ModuleAuthorizationRule.ACCESS_MODULE_FORMS_MAIN));
	}
}
