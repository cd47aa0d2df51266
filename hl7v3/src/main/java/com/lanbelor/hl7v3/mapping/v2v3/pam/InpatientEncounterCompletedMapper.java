/*
 * Supplies the hooks of AbstractEncounterMapper for a PRPA_IN402003UV02 whose EVN encounter is
 * completed; the discharge time PV1-45 becomes the high bound of its time when present.
 */
package com.lanbelor.hl7v3.mapping.v2v3.pam;

import com.lanbelor.hl7v3.ws.common.EncounterControlActProcess;
import com.lanbelor.hl7v3.ws.common.PRPAIN402003UV02;

/**
 * Maps an inpatient discharge (ADT A03, A07) to an inpatient encounter completed (PRPA_IN402003UV02).
 */
public class InpatientEncounterCompletedMapper extends AbstractEncounterMapper<PRPAIN402003UV02> {

	@Override
	protected PRPAIN402003UV02 newMessage() {
		return new PRPAIN402003UV02();
	}

	@Override
	protected String interaction() {
		return "PRPA_IN402003UV02";
	}

	@Override
	protected String statusCode() {
		// PV1-3 is still added as an active location by the base.
		return "completed";
	}

	@Override
	protected void setControlActProcess(PRPAIN402003UV02 message, EncounterControlActProcess controlActProcess) {
		message.setControlActProcess(controlActProcess);
	}
}
