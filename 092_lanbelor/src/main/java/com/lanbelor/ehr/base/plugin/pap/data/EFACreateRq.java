package com.lanbelor.ehr.base.plugin.pap.data;

import com.melvitro.cldtoehr.xds.SourceSubmissionClientDto;

import java.util.List;

/**
 * Creates an EFA folder for the patient from the submission, with the patient's consent: the
 * health record manager, the consent text and the stakeholders.
 */
public class EFACreateRq extends EFAQueryRq {
	private static final long serialVersionUID = 1L;

	private SourceSubmissionClientDto srcSubmission;
	private EFAPermission healthRecordManagement;
	private String consent;
	private List<EFAPermission> stakeholderList;

	public SourceSubmissionClientDto getSrcSubmission() {
		return srcSubmission;
	}

	public void setSrcSubmission(SourceSubmissionClientDto srcSubmission) {
		this.srcSubmission = srcSubmission;
	}

	public EFAPermission getHealthRecordManagement() {
		return healthRecordManagement;
	}

	public void setHealthRecordManagement(EFAPermission healthRecordManagement) {
		this.healthRecordManagement = healthRecordManagement;
	}

	public String getConsent() {
		return consent;
	}

	public void setConsent(String consent) {
		this.consent = consent;
	}

	public List<EFAPermission> getStakeholderList() {
		return stakeholderList;
	}

	public void setStakeholderList(List<EFAPermission> stakeholderList) {
		this.stakeholderList = stakeholderList;
	}
}
