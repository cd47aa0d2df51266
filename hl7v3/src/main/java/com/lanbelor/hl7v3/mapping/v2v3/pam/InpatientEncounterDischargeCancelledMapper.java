package com.lanbelor.hl7v3.mapping.v2v3.pam;

import com.lanbelor.hl7v3.ws.common.EncounterControlActProcess;
import com.lanbelor.hl7v3.ws.common.PRPAIN402007UV02;

/**
 * Maps the cancel of a discharge (ADT A13) to an inpatient encounter discharge cancelled (PRPA_IN402007UV02): the encounter is active again.
 */
public class InpatientEncounterDischargeCancelledMapper extends AbstractEncounterMapper<PRPAIN402007UV02> {

	@Override
	protected PRPAIN402007UV02 newMessage() {
		return new PRPAIN402007UV02();
	}

	@Override
	protected String interaction() {
		return "PRPA_IN402007UV02";
	}

	@Override
	protected String statusCode() {
		return "active";
	}

	@Override
	protected void setControlActProcess(PRPAIN402007UV02 message, EncounterControlActProcess controlActProcess) {
		message.setControlActProcess(controlActProcess);
	}
}
