package com.lanbelor.hl7v3.mapping.v2v3.pam;

import com.lanbelor.hl7v3.ws.common.EncounterControlActProcess;
import com.lanbelor.hl7v3.ws.common.PRPAIN402006UV02;

/**
 * Maps the cancel of an inpatient admission (ADT A11) to an inpatient encounter event nullified (PRPA_IN402006UV02).
 */
public class InpatientEncounterEventNullifiedMapper extends AbstractEncounterMapper<PRPAIN402006UV02> {

	@Override
	protected PRPAIN402006UV02 newMessage() {
		return new PRPAIN402006UV02();
	}

	@Override
	protected String interaction() {
		return "PRPA_IN402006UV02";
	}

	@Override
	protected String statusCode() {
		return "nullified";
	}

	@Override
	protected void setControlActProcess(PRPAIN402006UV02 message, EncounterControlActProcess controlActProcess) {
		message.setControlActProcess(controlActProcess);
	}
}
