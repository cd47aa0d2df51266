/*
 * Response that carries one patient object, which stays null until the constructor or setter
 * supplies it. toString appends the patient's own string form after the base response fields, and
 * prints null when no patient is set.
 */
package com.lanbelor.ehr.base.plugin.consentmanagement.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

public class ConsentManagementSubmitEvdsRsp extends EhrResponseBase {

	private static final long serialVersionUID = 849938694083040197L;
		
	private EhrPatientClientDto patient = null;
	
	public ConsentManagementSubmitEvdsRsp() {
	}
	
	public ConsentManagementSubmitEvdsRsp(EhrPatientClientDto patient) {
		this.patient = patient;
	}

	@Override
	public String toString() {		
		StringBuilder sb = toStringBaseRsp(this.getClass());					
		sb.append("patient :" +patient);
		sb.append("\n");						
		return sb.toString();				
	}

	public EhrPatientClientDto getPatient() {
		return patient;
	}

	public void setPatient(EhrPatientClientDto patient) {
		this.patient = patient;
	}

}
