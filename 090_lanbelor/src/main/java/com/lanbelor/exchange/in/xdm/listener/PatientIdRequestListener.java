package com.lanbelor.exchange.in.xdm.listener;

import com.lanbelor.exchange.in.xdm.exception.PatientIdRequestException;

/**
 * <p>Ask the application for the patient id of the received patient.</p> 
 */
public interface PatientIdRequestListener {
	/**
	 * <p>Request of patient id:  if patient ids do not match, the import process has to stop</p>
	 * 
	 * @param xdm_patient_id the XDM patient id
	 * @param exchange_patient_id the exchanged patient id(s)
	 * @param pids other patient id found in XDS SOR
	 * @return <code>String</code> the patient id to use for the following import process (NOT NULL)
	 * @throws PatientIdRequestException if import fails (and patient ids do not match)
	 */
	public String onPatientIdRequest (final String xdm_patient_id,
									  final String exchange_patient_id,
									  final String[] pids) throws PatientIdRequestException;
}
