package com.lanbelor.hl7v3.mapping.v3v2.pix;

import ca.uhn.hl7v2.model.Message;

import com.lanbelor.hl7v3.mapping.AbstractV3V2Mapper;
import com.lanbelor.hl7v3.ws.common.MCCIIN000002UV01;

/**
 * Maps the acknowledgement (MCCI_IN000002UV01) of a PIX update notification to an HL7 v2.5
 * acknowledgement of the ADT^A31 update notification.
 */
public class AcknowledgementNotificationMapper extends AbstractV3V2Mapper<MCCIIN000002UV01> {

	@Override
	public Message map_v3v2(MCCIIN000002UV01 in) throws Exception {
		Message ack = AcknowledgementMapper.map_v3v2_5(in);
		new ca.uhn.hl7v2.util.Terser(ack).set("/MSH-9-2", "A31");
		return ack;
	}
}
