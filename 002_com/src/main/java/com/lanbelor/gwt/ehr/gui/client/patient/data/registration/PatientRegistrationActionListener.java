package com.lanbelor.gwt.ehr.gui.client.patient.data.registration;

import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

/**
 * Receives the outcome of saving a new or updated registration. The counts report how many PIDs or
 * MRNs that operation merged, added or updated.
 */
public interface PatientRegistrationActionListener {

	/**
	 * This event is fired when a newly registered patient is saved.
	 * 
	 * @param patientDto
	 *            the new saved patient
	 * @param mergePIDCount
	 *            count of PID that were merged during the save
	 * @param mergeMRNUpdateCount
	 *            count of MRN that were updated during the save
	 */
	public void onPatientRegistrationSave(EhrPatientClientDto patientDto, int mergePIDCount, int mergeMRNUpdateCount);
	
	/**
	 * This event is fired when a registered patient is updated.
	 * @param patientDto	The patient DTO object to save
	 * @param add			The number of pids that got added to the saved Patient object
	 * @param update		The number of existing pids that were updated
	 */
	public void onPatientRegistrationUpdate(EhrPatientClientDto patientDto, int add, int update);
}
