package com.lanbelor.hl7v3.mapping.v2v3.pam;

import com.lanbelor.hl7v3.ws.common.EncounterControlActProcess;
import com.lanbelor.hl7v3.ws.common.PRPAIN403003UV02;

/**
 * Maps the end of an emergency visit (ADT A03) to an emergency encounter completed (PRPA_IN403003UV02).
 */
public class EmergencyEncounterCompletedMapper extends AbstractEncounterMapper<PRPAIN403003UV02> {

	@Override
	protected PRPAIN403003UV02 newMessage() {
		return new PRPAIN403003UV02();
	}

	@Override
	protected String interaction() {
		return "PRPA_IN403003UV02";
	}

	@Override
	protected String statusCode() {
		return "completed";
	}

	@Override
	protected void setControlActProcess(PRPAIN403003UV02 message, EncounterControlActProcess controlActProcess) {
		message.setControlActProcess(controlActProcess);
	}
}
