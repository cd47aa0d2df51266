package com.lanbelor.hl7v3.clients;

import com.lanbelor.hl7v3.ws.common.MCCIIN000002UV01;
import com.lanbelor.hl7v3.ws.common.PRPAIN201301UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201302UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201303UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201304UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201309UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201310UV02;
import com.lanbelor.hl7v3.ws.interfaces.Message;

/**
 * Client of a PIX manager (IHE PIXv3): the patient identity feed and the PIX query.
 */
public class PixV3Consumer extends V3Client<Message, Message> {

	/**
	 * Patient registry record added.
	 */
	public MCCIIN000002UV01 recordAddedSend(PRPAIN201301UV02 message) throws Exception {
		return send(message, "urn:hl7-org:v3:PRPA_IN201301UV02", MCCIIN000002UV01.class);
	}

	/**
	 * Patient registry record revised.
	 */
	public MCCIIN000002UV01 recordRevisedSend(PRPAIN201302UV02 message) throws Exception {
		return send(message, "urn:hl7-org:v3:PRPA_IN201302UV02", MCCIIN000002UV01.class);
	}

	/**
	 * Patient registry record nullified.
	 */
	public MCCIIN000002UV01 recordNullifiedSend(PRPAIN201303UV02 message) throws Exception {
		return send(message, "urn:hl7-org:v3:PRPA_IN201303UV02", MCCIIN000002UV01.class);
	}

	/**
	 * Patient registry duplicates resolved.
	 */
	public MCCIIN000002UV01 duplicatesResolvedSend(PRPAIN201304UV02 message) throws Exception {
		return send(message, "urn:hl7-org:v3:PRPA_IN201304UV02", MCCIIN000002UV01.class);
	}

	/**
	 * Patient registry get identifiers query.
	 */
	public PRPAIN201310UV02 getIdentifiersQuerySend(PRPAIN201309UV02 message) throws Exception {
		return send(message, "urn:hl7-org:v3:PRPA_IN201309UV02", PRPAIN201310UV02.class);
	}
}
