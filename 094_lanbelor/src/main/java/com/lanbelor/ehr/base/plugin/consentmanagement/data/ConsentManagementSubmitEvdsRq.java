/*
 * Request that carries one patient object, which stays null until the constructor or setter
 * supplies it. toString appends the patient's own string form after the base request fields, and
 * prints null when no patient is set.
 */
package com.lanbelor.ehr.base.plugin.consentmanagement.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

public class ConsentManagementSubmitEvdsRq extends EhrRequestBase {


	private static final long serialVersionUID = -8322984456635379957L;
		
	private EhrPatientClientDto patient = null;
	
	public ConsentManagementSubmitEvdsRq() {
	}
	
	public ConsentManagementSubmitEvdsRq(EhrPatientClientDto patient) {
		this.patient = patient;
	}

	@Override
	public String toString() {		
		StringBuffer sb = toStringBaseRequest(this.getClass());					
		sb.append("patient :" +patient+"");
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
