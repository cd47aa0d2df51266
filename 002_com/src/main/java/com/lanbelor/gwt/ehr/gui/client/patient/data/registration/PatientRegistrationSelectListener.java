/*
 * Callback for selecting a registered patient; it receives the patient and two counts.
 */
package com.lanbelor.gwt.ehr.gui.client.patient.data.registration;

import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

public interface PatientRegistrationSelectListener {

	public void onPatientRegistrationSelect(EhrPatientClientDto patient, int intValue, int mergePIDCount);
}
