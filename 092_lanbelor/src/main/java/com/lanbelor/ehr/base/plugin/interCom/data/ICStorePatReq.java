package com.lanbelor.ehr.base.plugin.interCom.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

/**
 * Hands the patient to another application (intercommunication), which answers with the session
 * it opened for it.
 */
public class ICStorePatReq extends EhrRequestBase {
	private static final long serialVersionUID = 1L;

	private EhrPatientClientDto patient;

	public ICStorePatReq() {
	}

	public ICStorePatReq(EhrPatientClientDto patient) {
		this.patient = patient;
	}

	public EhrPatientClientDto getPatient() {
		return patient;
	}

	@Override
	public String toString() {
		return toStringBaseRequest(getClass()).append(" patient: " + patient).toString();
	}
}
