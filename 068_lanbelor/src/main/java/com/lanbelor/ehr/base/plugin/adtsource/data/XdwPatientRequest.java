/*
 * Extends the shared patient request with a second, source patient. The two-patient constructor
 * hands the other patient to the parent and keeps the source here, and the no-argument constructor
 * leaves the source null.
 */
package com.lanbelor.ehr.base.plugin.adtsource.data;

import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

public class XdwPatientRequest extends EhrPatientRq {
	
	private EhrPatientClientDto sourcePatient = null;
	
	public XdwPatientRequest() {
	}
	
	public XdwPatientRequest(EhrPatientClientDto sourcePatient, EhrPatientClientDto patient) {
		super(patient);
		this.sourcePatient = sourcePatient;
	}
	
	public EhrPatientClientDto getSourcePatient() {
		return sourcePatient;
	}	
	
}
