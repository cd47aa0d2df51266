/*
 * Decision list for the admin centre. The superclass constructor first adds the thirteen base
 * decisions, and then this constructor appends ten admin module decisions, so the list holds
 * twenty-three entries in that order.
 */
package com.lanbelor.gwt.authorizationservice.authorizationdecisions;

import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.authorizationservice.authorizationdecisionpoint.ModuleAuthorizationDecision;

public class SpiritAdminCentreAuthorizationDecisions extends SpiritGwtApplicationAuthorizationDecisions {
	private static final long serialVersionUID = 1748540116432012768L;

	public SpiritAdminCentreAuthorizationDecisions(){
		this.add(new ModuleAuthorizationDecision(ModuleAuthorizationRule.ACCESS_MODULE_SPIRIT_ADMIN_CENTRE));
		this.add(new ModuleAuthorizationDecision(ModuleAuthorizationRule.ACCESS_MODULE_CONFIGURATION));
		this.add(new ModuleAuthorizationDecision(ModuleAuthorizationRule.ACCESS_MODULE_ABOUT));
		this.add(new ModuleAuthorizationDecision(ModuleAuthorizationRule.ACCESS_MODULE_OVERVIEW));
		this.add(new ModuleAuthorizationDecision(ModuleAuthorizationRule.ACCESS_MODULE_TOOLS));
		this.add(new ModuleAuthorizationDecision(ModuleAuthorizationRule.ACCESS_MODULE_LOG));
		// ACCESS_MODULE_AUDIT_VIEWER is also in the base list, so it appears twice here, and the
		// decider is asked about the same map entry key two times.
		this.add(new ModuleAuthorizationDecision(ModuleAuthorizationRule.ACCESS_MODULE_AUDIT_VIEWER));
		this.add(new ModuleAuthorizationDecision(ModuleAuthorizationRule.ACCESS_MODULE_CS_CONFIG));
		this.add(new ModuleAuthorizationDecision(ModuleAuthorizationRule.ACCESS_MODULE_TRANSAKTIONSLOG_NOEBIS));
		this.add(new ModuleAuthorizationDecision(ModuleAuthorizationRule.ACCESS_MODULE_TRANSAKTIONSLOG_NOEBIS_DETAILS));
	}
}
