/*
 * Serializable per-use-case record passed between client and server, pairing a ConsentUseCase with
 * its health care providers and event codes, plus flags for what the user changed. Both status
 * fields start at UNCHANGED and selected starts false, so a fresh instance describes an untouched
 * entry.
 */
package com.lanbelor.ehr.base.plugin.consentmanagement.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PatientConsentClientDto implements Serializable {
	public enum ConsentUseCaseStatus {
		UNCHANGED,
		CHANGED,
		NEW,
		REMOVED,
		REMOVED_HCP
	}
	
	/**
	 * Kept apart from useCaseStatus, so an entry can be UNCHANGED in one status and changed in the
	 * other.
	 */
	public enum ConsentUseCaseDocumentAssignmentStatus {
		UNCHANGED,
		ASSIGNED,
		REMOVED
	}
	
	private static final long serialVersionUID = -8462894546435191271L;

	protected ConsentUseCaseStatus useCaseStatus = ConsentUseCaseStatus.UNCHANGED;
	protected ConsentUseCaseDocumentAssignmentStatus consentUseCaseDocumentAssignmentStatus = ConsentUseCaseDocumentAssignmentStatus.UNCHANGED;
	protected ConsentUseCase consentUseCase;
	/**
	 * The two lists have no setters; callers fill them in place through the getters, which return
	 * the live lists.
	 */
	protected List<HealthCareProvider> healthCareProvider = new ArrayList<HealthCareProvider>(0);
	protected List<String> eventCodes = new ArrayList<String>(0);
	protected boolean selected = false;
	
	public ConsentUseCase getConsentUseCase() {
		return consentUseCase;
	}
	
	public void setConsentUseCase(ConsentUseCase consentUseCase) {
		this.consentUseCase = consentUseCase;
	}
	
	public List<HealthCareProvider> getHealthCareProvider() {
		return healthCareProvider;
	}

	public ConsentUseCaseStatus getConsentUseCaseStatus() {
		return useCaseStatus;
	}
	
	public void setConsentUseCaseStatus(ConsentUseCaseStatus useCaseStatus) {
		this.useCaseStatus = useCaseStatus;
	}

	public List<String> getEventCodes() {
		return eventCodes;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public ConsentUseCaseDocumentAssignmentStatus getConsentUseCaseDocumentAssignmentStatus() {
		return consentUseCaseDocumentAssignmentStatus;
	}

	public void setConsentUseCaseDocumentAssignmentStatus(ConsentUseCaseDocumentAssignmentStatus consentUseCaseDocumentAssignmentStatus) {
		this.consentUseCaseDocumentAssignmentStatus = consentUseCaseDocumentAssignmentStatus;
	}
}
