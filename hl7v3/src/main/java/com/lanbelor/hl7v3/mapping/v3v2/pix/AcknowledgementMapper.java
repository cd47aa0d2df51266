package com.lanbelor.hl7v3.mapping.v3v2.pix;

import ca.uhn.hl7v2.model.Message;

import com.lanbelor.hl7v3.mapping.AbstractV3V2Mapper;
import com.lanbelor.hl7v3.ws.common.MCCIIN000002UV01;

/**
 * Maps an HL7 v3 accept acknowledgement (MCCI_IN000002UV01) to an HL7 v2 acknowledgement (ACK).
 */
public class AcknowledgementMapper extends AbstractV3V2Mapper<MCCIIN000002UV01> {

	/**
	 * The acknowledgement in the HL7 v2 version (as the version of the acknowledged message): MSA
	 * and ERR from the v3 acknowledgement.
	 */
	public static Message map_v3v2(MCCIIN000002UV01 in, String version) throws Exception {
		Message ack = newMessage(version, "ACK", "ACK", null);
		acknowledgement(ack, in.getAcknowledgement().isEmpty() ? null : in.getAcknowledgement().get(0), version);
		return ack;
	}

	/**
	 * The acknowledgement in HL7 v2.5.
	 */
	public static Message map_v3v2_5(MCCIIN000002UV01 in) throws Exception {
		return map_v3v2(in, "2.5");
	}

	@Override
	public Message map_v3v2(MCCIIN000002UV01 in) throws Exception {
		return map_v3v2_5(in);
	}
}
