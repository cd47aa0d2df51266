/*
 * Maps each remote action to the ordered list of steps it runs, built once per constant from the
 * constructor's arguments.
 */
package com.lanbelor.gwt.authorizations.client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * ENUM with all Remote-Actions that might be triggered via URL-Parameters.
 * Each Remote-Action is an ordered sequence of Remote-Action-Steps.
 */
public enum ModuleRemoteAction
{
//	@formatter:off
	patientSearch(ModuleRemoteActionStep.SEARCH_PATIENT), 
	
	documentSearch(ModuleRemoteActionStep.SEARCH_PATIENT, ModuleRemoteActionStep.SEARCH_DOCUMENT), 
	
	medicationSearch(ModuleRemoteActionStep.SEARCH_PATIENT, ModuleRemoteActionStep.SEARCH_MEDICATION), 
	
	/**
	 * Three steps in this order: SEARCH_PATIENT, then SEARCH_TRS, then SEARCH_VACCINATION_LIST.
	 */
	vaccinationListSearch(ModuleRemoteActionStep.SEARCH_PATIENT, ModuleRemoteActionStep.SEARCH_TRS, ModuleRemoteActionStep.SEARCH_VACCINATION_LIST),
	
	documentArtifact(ModuleRemoteActionStep.SEARCH_PATIENT_ARTIFACTID, ModuleRemoteActionStep.SEARCH_DOCUMENT),
	
	vaccinationSubmit(ModuleRemoteActionStep.SEARCH_PATIENT, ModuleRemoteActionStep.SEARCH_TRS, ModuleRemoteActionStep.SUBMIT_VACCINATION),
	
	onboarding(ModuleRemoteActionStep.SHOW_ONBOARDING),
	smartOnboarding(ModuleRemoteActionStep.SHOW_SMART_ONBOARDING),
	consentManagement(ModuleRemoteActionStep.SEARCH_PATIENT, ModuleRemoteActionStep.SHOW_CONSENT_MANAGEMENT),
	;
//	@formatter:on

	ModuleRemoteAction(ModuleRemoteActionStep... actionSteps)
	{
		// Copies the varargs in order, so list position is step order. The field initializer below
		// has already run, so the list exists here.
		this.actionSteps.addAll(Arrays.asList(actionSteps));
	}

	private List<ModuleRemoteActionStep> actionSteps = new ArrayList<>(0);

	public List<ModuleRemoteActionStep> getActionSteps()
	{
		// Returns the stored list itself, so changes made through it persist on the constant.
		return actionSteps;
	}
}
