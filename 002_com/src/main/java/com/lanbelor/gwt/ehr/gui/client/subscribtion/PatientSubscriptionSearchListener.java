/*
 * Callbacks that a subscription entry uses to report its patient lookup: the lookup starting, the
 * patients found, or a failure.
 */
package com.lanbelor.gwt.ehr.gui.client.subscribtion;

import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.List;

public interface PatientSubscriptionSearchListener {
	public void onPdqQuery();
	public void onPdqResult(PatientSubscribtionEntry patientSubscribtionEntry, List<EhrPatientClientDto> patient);
	public void onPdqFailure(PatientSubscribtionEntry patientSubscribtionEntry, Throwable caught);
}
