/*
 * Decision list holding the thirteen base decisions followed by the two transaction log decisions
 * appended here.
 */
package com.lanbelor.gwt.authorizationservice.authorizationdecisions;

import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.authorizationservice.authorizationdecisionpoint.ModuleAuthorizationDecision;

public class SpiritTransaktionslogNoebisAuthorizationDecisions extends SpiritGwtApplicationAuthorizationDecisions {
	private static final long serialVersionUID = 1748540116432012768L;

	public SpiritTransaktionslogNoebisAuthorizationDecisions(){
		// The admin centre list appends these same two rules, so that list already covers them as
		// well.
		this.add(new ModuleAuthorizationDecision(ModuleAuthorizationRule.ACCESS_MODULE_TRANSAKTIONSLOG_NOEBIS));
		this.add(new ModuleAuthorizationDecision(ModuleAuthorizationRule.ACCESS_MODULE_TRANSAKTIONSLOG_NOEBIS_DETAILS));
	}
}
