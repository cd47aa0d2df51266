/*
 * Receives the search panel's notifications: query started, result with partial errors (both null
 * for an empty response), failure, and reset.
 */
package com.lanbelor.gwt.ehr.gui.client.report.search;

import com.lanbelor.ehr.base.common.xds.XdsQPartialError;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;

import java.util.ArrayList;

public interface ReportSearchListener {

	public void onXdsQuery();
	
	
	public void onXdsResult(PatientContentClientDto patientContent, ArrayList<XdsQPartialError> partialErrors);

	
	/**
	 * 
	 * @param caught
	 */
	public void onXdsFailure(Throwable caught);
	
	
	public void onXdsReset();
}
