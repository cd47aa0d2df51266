package com.lanbelor.hl7v3.mapping.v2v3.pam;

import com.lanbelor.hl7v3.ws.common.EncounterControlActProcess;
import com.lanbelor.hl7v3.ws.common.PRPAIN401003UV02;

/**
 * Maps the end of an outpatient visit (ADT A03, A06) to an ambulatory encounter completed (PRPA_IN401003UV02).
 */
public class AmbulatoryEncounterCompletedMapper extends AbstractEncounterMapper<PRPAIN401003UV02> {

	@Override
	protected PRPAIN401003UV02 newMessage() {
		return new PRPAIN401003UV02();
	}

	@Override
	protected String interaction() {
		return "PRPA_IN401003UV02";
	}

	@Override
	protected String statusCode() {
		return "completed";
	}

	@Override
	protected void setControlActProcess(PRPAIN401003UV02 message, EncounterControlActProcess controlActProcess) {
		message.setControlActProcess(controlActProcess);
	}
}
