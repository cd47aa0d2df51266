package com.lanbelor.hl7v3.mapping.v3v2.pdq;

import ca.uhn.hl7v2.model.Message;

import com.lanbelor.hl7v3.mapping.AbstractV3V2Mapper;
import com.lanbelor.hl7v3.ws.common.MCCIIN000002UV01;

/**
 * Maps the acknowledgement (MCCI_IN000002UV01) of a query cancel to the HL7 v2.5 acknowledgement
 * of the query cancel (ACK^J01).
 */
public class CancelQueryResponseMapper extends AbstractV3V2Mapper<MCCIIN000002UV01> {

	@Override
	public Message map_v3v2(MCCIIN000002UV01 in) throws Exception {
		Message ack = newMessage("2.5", "ACK", "ACK", "J01");
		acknowledgement(ack, in.getAcknowledgement().isEmpty() ? null : in.getAcknowledgement().get(0), "2.5");
		return ack;
	}
}
