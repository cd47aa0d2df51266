/*
 * Supplies the hooks of AbstractEncounterMapper so its PID and PV1 mapping yields a
 * PRPA_IN401001UV02 with an active EVN encounter; PV1-2 still sets the code, so only class O gives
 * AMB.
 */
package com.lanbelor.hl7v3.mapping.v2v3.pam;

import com.lanbelor.hl7v3.ws.common.EncounterControlActProcess;
import com.lanbelor.hl7v3.ws.common.PRPAIN401001UV02;

/**
 * Maps an outpatient registration (ADT A01, A04, A07) to an ambulatory encounter started (PRPA_IN401001UV02).
 */
public class AmbulatoryEncounterStartedMapper extends AbstractEncounterMapper<PRPAIN401001UV02> {

	@Override
	protected PRPAIN401001UV02 newMessage() {
		return new PRPAIN401001UV02();
	}

	@Override
	protected String interaction() {
		return "PRPA_IN401001UV02";
	}

	@Override
	protected String statusCode() {
		return "active";
	}

	@Override
	protected void setControlActProcess(PRPAIN401001UV02 message, EncounterControlActProcess controlActProcess) {
		// The encounter reaches the message only through this control act.
		message.setControlActProcess(controlActProcess);
	}
}
