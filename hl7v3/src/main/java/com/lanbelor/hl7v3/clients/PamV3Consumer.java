/*
 * Sends the encounter events of HL7 v3 patient administration to an encounter consumer, one method
 * per interaction, each handing its message to the inherited send with that interaction's SOAP
 * action and answering the MCCI_IN000002UV01 acknowledgement the service returns. The endpoint
 * must be set on the client before any call, or send throws IllegalStateException. The action
 * string also steers auditing: none of these actions contains the query interaction names the
 * audit step looks for, so each call, when audit is enabled, is audited as a patient record event.
 */
package com.lanbelor.hl7v3.clients;

import com.lanbelor.hl7v3.ws.common.MCCIIN000002UV01;
import com.lanbelor.hl7v3.ws.common.PRPAIN302011UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN302012UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN401001UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN401003UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN401006UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN402001UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN402003UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN402006UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN402007UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN403001UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN403003UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN403006UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN412001UV02;
import com.lanbelor.hl7v3.ws.common.PRSCIN020101UV01;
import com.lanbelor.hl7v3.ws.interfaces.Message;

/**
 * Client of a patient encounter consumer (patient administration in HL7 v3): the encounter events.
 */
public class PamV3Consumer extends V3Client<Message, Message> {

	/**
	 * Inpatient encounter started.
	 */
	public MCCIIN000002UV01 inpatientEncounterStartedSend(PRPAIN402001UV02 message) throws Exception {
		// The action becomes the WS-Addressing Action header, the action parameter of the
		// Content-Type and the audit's EventTypeCode, so it has to name the same interaction as
		// the message type.
		return send(message, "urn:hl7-org:v3:PRPA_IN402001UV02", MCCIIN000002UV01.class);
	}

	/**
	 * Inpatient encounter completed.
	 */
	public MCCIIN000002UV01 inpatientEncounterCompletedSend(PRPAIN402003UV02 message) throws Exception {
		// The message goes into the SOAP body as it is; it is marshalled directly as a message
		// rather than wrapped in a JAXB element.
		return send(message, "urn:hl7-org:v3:PRPA_IN402003UV02", MCCIIN000002UV01.class);
	}

	/**
	 * Inpatient encounter event nullified.
	 */
	public MCCIIN000002UV01 inpatientEncounterEventNullifiedSend(PRPAIN402006UV02 message) throws Exception {
		// A nullify is sent like any other event; the acknowledgement's type code decides whether
		// the audit records success or failure.
		return send(message, "urn:hl7-org:v3:PRPA_IN402006UV02", MCCIIN000002UV01.class);
	}

	/**
	 * Inpatient encounter discharge cancelled.
	 */
	public MCCIIN000002UV01 inpatientDischargeCanceledSend(PRPAIN402007UV02 message) throws Exception {
		return send(message, "urn:hl7-org:v3:PRPA_IN402007UV02", MCCIIN000002UV01.class);
	}

	/**
	 * Ambulatory encounter started.
	 */
	public MCCIIN000002UV01 ambulatoryEncounterStartedSend(PRPAIN401001UV02 message) throws Exception {
		// Ambulatory events use the PRPA_IN401 interactions, while inpatient ones use PRPA_IN402
		// and emergency ones PRPA_IN403; the action digits must follow the message class.
		return send(message, "urn:hl7-org:v3:PRPA_IN401001UV02", MCCIIN000002UV01.class);
	}

	/**
	 * Ambulatory encounter completed.
	 */
	public MCCIIN000002UV01 ambulatoryEncounterCompletedSend(PRPAIN401003UV02 message) throws Exception {
		return send(message, "urn:hl7-org:v3:PRPA_IN401003UV02", MCCIIN000002UV01.class);
	}

	/**
	 * Ambulatory encounter nullified.
	 */
	public MCCIIN000002UV01 ambulatoryEncounterNullifiedSend(PRPAIN401006UV02 message) throws Exception {
		return send(message, "urn:hl7-org:v3:PRPA_IN401006UV02", MCCIIN000002UV01.class);
	}

	/**
	 * Emergency encounter started.
	 */
	public MCCIIN000002UV01 emergencyEncounterStartedSend(PRPAIN403001UV02 message) throws Exception {
		return send(message, "urn:hl7-org:v3:PRPA_IN403001UV02", MCCIIN000002UV01.class);
	}

	/**
	 * Emergency encounter completed.
	 */
	public MCCIIN000002UV01 emergencyEncounterCompletedSend(PRPAIN403003UV02 message) throws Exception {
		return send(message, "urn:hl7-org:v3:PRPA_IN403003UV02", MCCIIN000002UV01.class);
	}

	/**
	 * Emergency encounter nullified.
	 */
	public MCCIIN000002UV01 emergencyEncounterNullifiedSend(PRPAIN403006UV02 message) throws Exception {
		return send(message, "urn:hl7-org:v3:PRPA_IN403006UV02", MCCIIN000002UV01.class);
	}

	/**
	 * Patient location changed.
	 */
	public MCCIIN000002UV01 patientLocationChangedSend(PRPAIN302011UV02 message) throws Exception {
		// Location events belong to PRPA_IN302 rather than an encounter family, but they are sent
		// and acknowledged the same way.
		return send(message, "urn:hl7-org:v3:PRPA_IN302011UV02", MCCIIN000002UV01.class);
	}

	/**
	 * Patient location change cancelled.
	 */
	public MCCIIN000002UV01 patientLocationChangeCancelledSend(PRPAIN302012UV02 message) throws Exception {
		return send(message, "urn:hl7-org:v3:PRPA_IN302012UV02", MCCIIN000002UV01.class);
	}

	/**
	 * Inpatient admission scheduled.
	 */
	public MCCIIN000002UV01 inpatientAdmissionScheduledSend(PRPAIN412001UV02 message) throws Exception {
		return send(message, "urn:hl7-org:v3:PRPA_IN412001UV02", MCCIIN000002UV01.class);
	}

	/**
	 * Scheduled inpatient admission cancelled.
	 */
	public MCCIIN000002UV01 scheduledInpatientAdmissionCanceledSend(PRSCIN020101UV01 message) throws Exception {
		// Of all these actions, this is the only one outside the PRPA family (PRSC). It still
		// contains none of the query interaction names, so it is audited as a patient record event
		// like the others.
		return send(message, "urn:hl7-org:v3:PRSC_IN020101UV01", MCCIIN000002UV01.class);
	}
}
