/*
 * The result of an EFA permission query. The fields are set only by the constructor, because there
 * are no setters, so a response made with the no-argument constructor keeps all three null. The
 * stakeholder list is returned as it is stored, so a caller can change its contents.
 */
package com.lanbelor.ehr.base.plugin.pap.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

import java.util.List;

/**
 * The permissions of an EFA folder: the health record manager, the consent text and the
 * stakeholders.
 */
public class EFAQueryRsp extends EhrResponseBase {
	private static final long serialVersionUID = 1L;

	private EFAPermission healthRecordManagement;
	private String consent;
	private List<EFAPermission> stakeholderList;

	public EFAQueryRsp() {
	}

	public EFAQueryRsp(EFAPermission healthRecordManagement, String consent, List<EFAPermission> stakeholderList) {
		this.healthRecordManagement = healthRecordManagement;
		this.consent = consent;
		this.stakeholderList = stakeholderList;
	}

	public EFAPermission getHealthRecordManagement() {
		return healthRecordManagement;
	}

	public String getConsent() {
		return consent;
	}

	public List<EFAPermission> getStakeholderList() {
		return stakeholderList;
	}

	@Override
	public String toString() {
		// Of this class's fields only the consent text is shown, appended directly after the base
		// text.
		return toStringBaseRsp(getClass()).append("consent: " + consent).toString();
	}
}
