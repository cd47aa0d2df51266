/*
 * Carries the patients chosen for cancelling an XDW consultation on top of the base request data;
 * the list comes in through the constructor or setData and is read back through getData.
 */
package com.lanbelor.ehr.base.plugin.xdssource.data;

import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.List;

/** creates request for cancellation of a XDW consultation
 */
public class XdwConsultationStornoRequest extends XdsSrcBaseRq {
	private static final long serialVersionUID = -7111383123826231818L;

	private List <EhrPatientClientDto> selectedPatients	= null;
	
	public XdwConsultationStornoRequest() {
	}    
	
	public XdwConsultationStornoRequest(List <EhrPatientClientDto> selectedPatients) {				
		// Stores the caller's list itself, so later changes to that list show through getData.
		this.selectedPatients = selectedPatients;
	}
	
	public String toString() {
		StringBuffer sb = toStringBaseRequest(getClass());
				
		return sb.toString();
	}

	public List<EhrPatientClientDto> getData() {
		return selectedPatients;
	}
	public void setData(List<EhrPatientClientDto> selectedPatients) {
		this.selectedPatients = selectedPatients;
	}	
	
}
