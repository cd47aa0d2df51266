/*
 * Decision list for the health portal: the thirteen base decisions from the superclass
 * constructor, followed by seven portal, patient and document module decisions appended here.
 */
package com.lanbelor.gwt.authorizationservice.authorizationdecisions;

import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.authorizationservice.authorizationdecisionpoint.ModuleAuthorizationDecision;

public class SpiritHealthPortalAuthorizationDecisions extends SpiritGwtApplicationAuthorizationDecisions {
	private static final long serialVersionUID = -80764946741924739L;

	public SpiritHealthPortalAuthorizationDecisions(){
		this.add(new ModuleAuthorizationDecision(ModuleAuthorizationRule.ACCESS_MODULE_SPIRIT_HEALTH_PORTAL));
		// The patient list also appends these patient and document rules, and each list builds its
		// own decision objects.
		this.add(new ModuleAuthorizationDecision(ModuleAuthorizationRule.ACCESS_MODULE_PATIENT_SEARCH));
		this.add(new ModuleAuthorizationDecision(ModuleAuthorizationRule.ACCESS_MODULE_PATIENT_DETAIL));
		this.add(new ModuleAuthorizationDecision(ModuleAuthorizationRule.ACCESS_MODULE_PATIENT_REGISTRATION));
		this.add(new ModuleAuthorizationDecision(ModuleAuthorizationRule.ACCESS_MODULE_DOCUMENT_SEARCH));
		this.add(new ModuleAuthorizationDecision(ModuleAuthorizationRule.ACCESS_MODULE_DOCUMENT_VIEWER));
		this.add(new ModuleAuthorizationDecision(ModuleAuthorizationRule.ACCESS_MODULE_DOCUMENT_DETAIL));
	}
}
