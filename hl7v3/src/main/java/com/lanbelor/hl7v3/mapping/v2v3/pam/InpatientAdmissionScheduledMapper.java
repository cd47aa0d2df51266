/*
 * Supplies the hooks of AbstractEncounterMapper for a PRPA_IN412001UV02 whose encounter is active
 * and in APT mood; PV1-44 and PV1-45, when present, still become its time bounds.
 */
package com.lanbelor.hl7v3.mapping.v2v3.pam;

import com.lanbelor.hl7v3.ws.common.EncounterControlActProcess;
import com.lanbelor.hl7v3.ws.common.PRPAIN412001UV02;

/**
 * Maps a pre-admission (ADT A05) to an inpatient admission scheduled (PRPA_IN412001UV02): the encounter as appointment.
 */
public class InpatientAdmissionScheduledMapper extends AbstractEncounterMapper<PRPAIN412001UV02> {

	@Override
	protected PRPAIN412001UV02 newMessage() {
		return new PRPAIN412001UV02();
	}

	@Override
	protected String interaction() {
		return "PRPA_IN412001UV02";
	}

	@Override
	protected String statusCode() {
		return "active";
	}

	@Override
	protected String moodCode() {
		// Read by the base encounter() in place of the default EVN.
		return "APT";
	}

	@Override
	protected void setControlActProcess(PRPAIN412001UV02 message, EncounterControlActProcess controlActProcess) {
		message.setControlActProcess(controlActProcess);
	}
}
