/*
 * Response wrapping one patient client DTO, null until set through the constructor or setPatient;
 * the getter returns the stored reference, and toString defers to the base toStringBaseRsp helper
 * with this class.
 */
package com.lanbelor.ehr.base.plugin.patientportal.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

public class GetPatientRsp extends EhrResponseBase {
	
	private static final long serialVersionUID = 1568533126777666889L;
	
	protected EhrPatientClientDto patient = null;
	
	public GetPatientRsp() {
		// Empty
	}
	
	public GetPatientRsp(EhrPatientClientDto patient) {
		this.patient = patient;
	}

	public EhrPatientClientDto getPatient() {
		return this.patient;
	}
	
	public void setPatient(EhrPatientClientDto patient) {
		this.patient = patient;
	}
	
	@Override
	public String toString() {
		return super.toStringBaseRsp(GetPatientRsp.class).toString();
	}

}
