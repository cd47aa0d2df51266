package com.lanbelor.hl7v3.mapping.v2v3.pam;

import com.lanbelor.hl7v3.ws.common.EncounterControlActProcess;
import com.lanbelor.hl7v3.ws.common.PRPAIN403006UV02;

/**
 * Maps the cancel of an emergency admission (ADT A11) to an emergency encounter nullified (PRPA_IN403006UV02).
 */
public class EmergencyEncounterNullifiedMapper extends AbstractEncounterMapper<PRPAIN403006UV02> {

	@Override
	protected PRPAIN403006UV02 newMessage() {
		return new PRPAIN403006UV02();
	}

	@Override
	protected String interaction() {
		return "PRPA_IN403006UV02";
	}

	@Override
	protected String statusCode() {
		return "nullified";
	}

	@Override
	protected void setControlActProcess(PRPAIN403006UV02 message, EncounterControlActProcess controlActProcess) {
		message.setControlActProcess(controlActProcess);
	}
}
