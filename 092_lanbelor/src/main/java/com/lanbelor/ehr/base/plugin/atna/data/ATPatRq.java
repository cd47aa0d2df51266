/*
 * Request that carries one patient, for which the audit trail is asked; the patient is set through
 * its setter, not a constructor.
 */
package com.lanbelor.ehr.base.plugin.atna.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

/**
 * Asks for the audit trail of a patient as a report.
 */
public class ATPatRq extends EhrRequestBase {
	private static final long serialVersionUID = 1L;

	private EhrPatientClientDto patient;

	public EhrPatientClientDto getPatient() {
		return patient;
	}

	public void setPatient(EhrPatientClientDto patient) {
		this.patient = patient;
	}

	@Override
	public String toString() {
		// Appends the patient to the base request text; an unset patient shows as patient: null.
		return toStringBaseRequest(getClass()).append(" patient: " + patient).toString();
	}
}
