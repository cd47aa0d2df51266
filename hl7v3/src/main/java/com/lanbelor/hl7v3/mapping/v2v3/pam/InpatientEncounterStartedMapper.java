package com.lanbelor.hl7v3.mapping.v2v3.pam;

import com.lanbelor.hl7v3.ws.common.EncounterControlActProcess;
import com.lanbelor.hl7v3.ws.common.PRPAIN402001UV02;

/**
 * Maps an inpatient admission (ADT A01, A06) to an inpatient encounter started (PRPA_IN402001UV02).
 */
public class InpatientEncounterStartedMapper extends AbstractEncounterMapper<PRPAIN402001UV02> {

	@Override
	protected PRPAIN402001UV02 newMessage() {
		return new PRPAIN402001UV02();
	}

	@Override
	protected String interaction() {
		return "PRPA_IN402001UV02";
	}

	@Override
	protected String statusCode() {
		// Read by the base encounter() as the encounter statusCode.
		return "active";
	}

	@Override
	protected void setControlActProcess(PRPAIN402001UV02 message, EncounterControlActProcess controlActProcess) {
		message.setControlActProcess(controlActProcess);
	}
}
