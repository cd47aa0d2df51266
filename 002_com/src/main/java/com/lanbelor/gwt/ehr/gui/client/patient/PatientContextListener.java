/*
 * Callback that receives the patient whose context a listener subscribed to.
 */
package com.lanbelor.gwt.ehr.gui.client.patient;

import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

public interface PatientContextListener
{
	public void onSubscribe(EhrPatientClientDto patientDto);
}
