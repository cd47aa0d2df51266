/*
 * Response carrying a single patient DTO, which stays null when the no-argument constructor is
 * used; toString appends it after the base response text.
 */
package com.lanbelor.ehr.base.plugin.patienttracegwtmodule.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

public class PatientTraceGetPatientRsp extends EhrResponseBase {

	private static final long serialVersionUID = 2398130908680281158L;

	protected EhrPatientClientDto patient;

	public PatientTraceGetPatientRsp() {
	}

	public PatientTraceGetPatientRsp(EhrPatientClientDto patient) {
		this.patient = patient;
	}

	@Override
	public String toString() {
		StringBuilder sb = this.toStringBaseRsp(this.getClass());

		// Prints "patient: null" when no patient was set.
		sb.append("patient: " + this.patient);
		sb.append("\n");

		return sb.toString();
	}

	public EhrPatientClientDto getPatient() {
		return this.patient;
	}

	public void setPatient(EhrPatientClientDto patient) {
		this.patient = patient;
	}
}
