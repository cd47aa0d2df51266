package com.lanbelor.hl7v3.mapping.v2v3.pam;

import com.lanbelor.hl7v3.ws.common.EncounterControlActProcess;
import com.lanbelor.hl7v3.ws.common.PRPAIN401006UV02;

/**
 * Maps the cancel of an outpatient registration (ADT A11) to an ambulatory encounter nullified (PRPA_IN401006UV02).
 */
public class AmbulatoryEncounterNullifiedMapper extends AbstractEncounterMapper<PRPAIN401006UV02> {

	@Override
	protected PRPAIN401006UV02 newMessage() {
		return new PRPAIN401006UV02();
	}

	@Override
	protected String interaction() {
		return "PRPA_IN401006UV02";
	}

	@Override
	protected String statusCode() {
		return "nullified";
	}

	@Override
	protected void setControlActProcess(PRPAIN401006UV02 message, EncounterControlActProcess controlActProcess) {
		message.setControlActProcess(controlActProcess);
	}
}
