/*
 * Maps like the other encounter mappers to a PRPA_IN302011UV02 with an active encounter, then adds
 * the prior location of PV1-6 as a completed location.
 */
package com.lanbelor.hl7v3.mapping.v2v3.pam;

import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.hl7v3.ws.common.EncounterControlActProcess;
import com.lanbelor.hl7v3.ws.common.EncounterEvent;
import com.lanbelor.hl7v3.ws.common.PRPAIN302011UV02;

/**
 * Maps a transfer (ADT A02) to a patient location changed (PRPA_IN302011UV02): the new location
 * (PV1-3) active, the prior location (PV1-6) completed.
 */
public class PatientLocationChangedMapper extends AbstractEncounterMapper<PRPAIN302011UV02> {

	@Override
	protected PRPAIN302011UV02 newMessage() {
		return new PRPAIN302011UV02();
	}

	@Override
	protected String interaction() {
		return "PRPA_IN302011UV02";
	}

	@Override
	protected String statusCode() {
		return "active";
	}

	@Override
	protected EncounterEvent encounter(Message in, Terser terser) throws Exception {
		EncounterEvent encounter = super.encounter(in, terser);
		// Runs after the base added PV1-3 as active, so the list holds new then prior; a PV1-6
		// with no point of care, room or bed makes location() return null and nothing is added.
		addLocation(encounter, location(new Terser(in).getSegment("/.PV1"), 6), "completed");
		return encounter;
	}

	@Override
	protected void setControlActProcess(PRPAIN302011UV02 message, EncounterControlActProcess controlActProcess) {
		message.setControlActProcess(controlActProcess);
	}
}
