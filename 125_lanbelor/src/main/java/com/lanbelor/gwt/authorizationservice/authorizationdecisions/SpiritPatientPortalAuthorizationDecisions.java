/*
 * Decision list for the patient portal: the thirteen base decisions from the superclass, followed
 * by eight portal, patient, document and fitness decisions.
 */
package com.lanbelor.gwt.authorizationservice.authorizationdecisions;

import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.authorizationservice.authorizationdecisionpoint.ModuleAuthorizationDecision;

public class SpiritPatientPortalAuthorizationDecisions extends SpiritGwtApplicationAuthorizationDecisions {
	private static final long serialVersionUID = -80764946741924739L;

	public SpiritPatientPortalAuthorizationDecisions(){
		// Unlike the health portal list, this one has no patient registration decision and adds
		// the two fitness decisions instead.
		this.add(new ModuleAuthorizationDecision(ModuleAuthorizationRule.ACCESS_MODULE_SPIRIT_PATIENT_PORTAL));
		this.add(new ModuleAuthorizationDecision(ModuleAuthorizationRule.ACCESS_MODULE_PATIENT_SEARCH));
		this.add(new ModuleAuthorizationDecision(ModuleAuthorizationRule.ACCESS_MODULE_PATIENT_DETAIL));
		this.add(new ModuleAuthorizationDecision(ModuleAuthorizationRule.ACCESS_MODULE_DOCUMENT_SEARCH));
		this.add(new ModuleAuthorizationDecision(ModuleAuthorizationRule.ACCESS_MODULE_DOCUMENT_VIEWER));
		this.add(new ModuleAuthorizationDecision(ModuleAuthorizationRule.ACCESS_MODULE_DOCUMENT_DETAIL));
		// Among the lists shown, the fitness rules appear only in this one.
		this.add(new ModuleAuthorizationDecision(ModuleAuthorizationRule.ACCESS_MODULE_FITNESS_DASHBOARD));
		this.add(new ModuleAuthorizationDecision(ModuleAuthorizationRule.ACCESS_MODULE_FITNESS_DETAILS));
	}
}
