package com.lanbelor.gwt.authorizations.client;

/**
 * ENUM of all possible Remote-Action-Steps.
 */
public enum ModuleRemoteActionStep
{
//	@formatter:off
	SEARCH_PATIENT, /* preferably used with url-parameter: PID */
	SEARCH_PATIENT_ARTIFACTID, /* use pre-requested a2r2 artifact token */
	SELECT_PATIENT, 
	SEARCH_TRS, /* search over TRS */
	/**
	 * Needs a patient from an earlier step; both actions using it put SEARCH_PATIENT or
	 * SEARCH_PATIENT_ARTIFACTID first.
	 */
	SEARCH_DOCUMENT, /* show document/overview/list-of-documents with patient-data from step before */ 
	SEARCH_MEDICATION,
	SEARCH_VACCINATION,
	SEARCH_VACCINATION_LIST,
	SELECT_DOCUMENT, 
	SUBMIT_VACCINATION, /* submit a new vaccination with patient-data from step before */
	SHOW_ONBOARDING, /* show the onboarding page/view */
	SHOW_SMART_ONBOARDING, /* show the smart-on-fhir view/app */
	SHOW_CONSENT_MANAGEMENT,
	;
//	@formatter:on

}
