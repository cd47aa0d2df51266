/*
 * Supplies the fixed parts that the AbstractEncounterMapper base asks of each subclass: a fresh
 * PRSC_IN020101UV01 message, its interaction id, the "cancelled" status, the "APT" mood, and the
 * hook that attaches the built control act process to the message.
 */
package com.lanbelor.hl7v3.mapping.v2v3.pam;

import com.lanbelor.hl7v3.ws.common.EncounterControlActProcess;
import com.lanbelor.hl7v3.ws.common.PRSCIN020101UV01;

/**
 * Maps the cancel of a pre-admission (ADT A38) to a scheduled inpatient admission cancelled (PRSC_IN020101UV01).
 */
public class ScheduledInpatientAdmissionCancelledMapper extends AbstractEncounterMapper<PRSCIN020101UV01> {

	@Override
	protected PRSCIN020101UV01 newMessage() {
		return new PRSCIN020101UV01();
	}

	@Override
	protected String interaction() {
		return "PRSC_IN020101UV01";
	}

	@Override
	protected String statusCode() {
		return "cancelled";
	}

	@Override
	protected String moodCode() {
		return "APT";
	}

	@Override
	protected void setControlActProcess(PRSCIN020101UV01 message, EncounterControlActProcess controlActProcess) {
		message.setControlActProcess(controlActProcess);
	}
}
