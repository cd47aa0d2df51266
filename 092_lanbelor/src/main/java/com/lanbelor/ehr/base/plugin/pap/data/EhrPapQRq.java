package com.lanbelor.ehr.base.plugin.pap.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.List;

/**
 * The patient's consent (its policy groups) in the language given, for the policy administration
 * point's query, and the base of its submit and print requests.
 */
public class EhrPapQRq extends EhrRequestBase {
	private static final long serialVersionUID = 1L;

	private EhrPatientClientDto patient;
	private List<PolicyGroup> groupList;
	private String locale;

	public EhrPatientClientDto getPatient() {
		return patient;
	}

	public void setPatient(EhrPatientClientDto patient) {
		this.patient = patient;
	}

	public List<PolicyGroup> getGroupList() {
		return groupList;
	}

	public void setGroupList(List<PolicyGroup> groupList) {
		this.groupList = groupList;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	@Override
	public String toString() {
		return toStringBaseRequest(getClass()).append(" patient: " + patient).toString();
	}
}
