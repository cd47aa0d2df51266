package com.lanbelor.hl7v3.mapping.v2v3.pam;

import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.hl7v3.ws.common.EncounterControlActProcess;
import com.lanbelor.hl7v3.ws.common.EncounterEvent;
import com.lanbelor.hl7v3.ws.common.PRPAIN302012UV02;

/**
 * Maps the cancel of a transfer (ADT A12) to a patient location change cancelled (PRPA_IN302012UV02): the patient is again at the assigned location (PV1-3), the cancelled location (PV1-6, the prior location of the cancel) is nullified.
 */
public class PatientLocationChangedCancelledMapper extends AbstractEncounterMapper<PRPAIN302012UV02> {

	@Override
	protected PRPAIN302012UV02 newMessage() {
		return new PRPAIN302012UV02();
	}

	@Override
	protected String interaction() {
		return "PRPA_IN302012UV02";
	}

	@Override
	protected String statusCode() {
		return "active";
	}

	@Override
	protected void setControlActProcess(PRPAIN302012UV02 message, EncounterControlActProcess controlActProcess) {
		message.setControlActProcess(controlActProcess);
	}

	@Override
	protected EncounterEvent encounter(Message in, Terser terser) throws Exception {
		EncounterEvent encounter = super.encounter(in, terser);
		addLocation(encounter, location(new Terser(in).getSegment("/.PV1"), 6), "nullified");
		return encounter;
	}
}
