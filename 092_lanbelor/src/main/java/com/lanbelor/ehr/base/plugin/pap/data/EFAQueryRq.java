package com.lanbelor.ehr.base.plugin.pap.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

/**
 * Reads the permissions of the patient's EFA folder from its consent document; the base of the
 * creation and update requests.
 */
public class EFAQueryRq extends EhrRequestBase {
	private static final long serialVersionUID = 1L;

	private EhrPatientClientDto patient;
	private DocumentClientDto efaPatientConsent;

	public EhrPatientClientDto getPatient() {
		return patient;
	}

	public void setPatient(EhrPatientClientDto patient) {
		this.patient = patient;
	}

	public DocumentClientDto getEFAPatientConsent() {
		return efaPatientConsent;
	}

	public void setEFAPatientConsent(DocumentClientDto efaPatientConsent) {
		this.efaPatientConsent = efaPatientConsent;
	}

	@Override
	public String toString() {
		return toStringBaseRequest(getClass()).append(" patient: " + patient).toString();
	}
}
