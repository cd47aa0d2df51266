/*
 * Callbacks a patient search fires when a query starts, returns a result list, or fails.
 */
package com.lanbelor.gwt.ehr.gui.client.patient.search;

import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.List;

public interface PatientSearchListener {
	
	public void onPdqQuery();
	
	public void onPdqResult(List<EhrPatientClientDto> result);
	
	public void onPdqFailure(Throwable caught);

}
