package com.lanbelor.hl7v3.clients;

import com.lanbelor.hl7v3.ws.common.MCCIIN000002UV01;
import com.lanbelor.hl7v3.ws.common.PRPAIN201302UV02;
import com.lanbelor.hl7v3.ws.interfaces.Message;

/**
 * Client of a PIX consumer (IHE PIXv3 update notification): sends the revised patient.
 */
public class PixV3NotificationConsumer extends V3Client<Message, Message> {

	/**
	 * Patient registry record revised (the PIX update notification).
	 */
	public MCCIIN000002UV01 recordRevisedNotificationSend(PRPAIN201302UV02 message) throws Exception {
		return send(message, "urn:hl7-org:v3:PRPA_IN201302UV02", MCCIIN000002UV01.class);
	}
}
