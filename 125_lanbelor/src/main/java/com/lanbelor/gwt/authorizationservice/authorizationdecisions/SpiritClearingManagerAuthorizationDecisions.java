/*
 * Describes the authorization decisions a user must pass to open Spirit Clearing Manager by
 * extending the shared application decisions with one module-specific check.
 */
package com.lanbelor.gwt.authorizationservice.authorizationdecisions;

import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.authorizationservice.authorizationdecisionpoint.ModuleAuthorizationDecision;

/**
 * Authorization module decisions required to access Spirit Clearing Manager.
 */
public class SpiritClearingManagerAuthorizationDecisions extends SpiritGwtApplicationAuthorizationDecisions
{
	private static final long serialVersionUID = 1748540116432012768L;
	
	public SpiritClearingManagerAuthorizationDecisions()
	{
		// This runs after the superclass constructor has finished, so the module rule joins
		// whatever decisions that constructor already set up.
		this.add(new ModuleAuthorizationDecision(
				ModuleAuthorizationRule.ACCESS_MODULE_SPIRIT_CLEARING_MANAGER));
	}
}
