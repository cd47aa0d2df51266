/*
 * Supplies the hooks of AbstractEncounterMapper for a PRPA_IN403001UV02 with an active EVN
 * encounter; the code still comes from PV1-2, so only class E gives EMER.
 */
package com.lanbelor.hl7v3.mapping.v2v3.pam;

import com.lanbelor.hl7v3.ws.common.EncounterControlActProcess;
import com.lanbelor.hl7v3.ws.common.PRPAIN403001UV02;

/**
 * Maps an emergency admission (ADT A01, A04) to an emergency encounter started (PRPA_IN403001UV02).
 */
public class EmergencyEncounterStartedMapper extends AbstractEncounterMapper<PRPAIN403001UV02> {

	@Override
	protected PRPAIN403001UV02 newMessage() {
		return new PRPAIN403001UV02();
	}

	@Override
	protected String interaction() {
		return "PRPA_IN403001UV02";
	}

	@Override
	protected String statusCode() {
		return "active";
	}

	@Override
	protected void setControlActProcess(PRPAIN403001UV02 message, EncounterControlActProcess controlActProcess) {
		// map() calls this once the encounter is built.
		message.setControlActProcess(controlActProcess);
	}
}
