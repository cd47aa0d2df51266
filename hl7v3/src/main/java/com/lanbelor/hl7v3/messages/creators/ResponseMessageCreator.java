package com.lanbelor.hl7v3.messages.creators;

import com.lanbelor.hl7v3.extractor.MessageExtractor;
import com.lanbelor.hl7v3.ws.common.CE;
import com.lanbelor.hl7v3.ws.interfaces.Message;

/**
 * Creates the answers of a receiver to HL7 v3 requests.
 */
public class ResponseMessageCreator {

	/**
	 * An application error acknowledgement (MCCI_IN000002UV01, AE) of the request with one error
	 * detail (text, code, location), sent by the request's receiver to its sender.
	 */
	public static Message createResponseMessage(Message request, String errorText, CE errorCode, String errorLocation) {
		AcknowledgementCreator creator = new AcknowledgementCreator();
		creator.addERRORAcknowledgement(request.getId(), errorText, errorCode, errorLocation);
		creator.setSender(MessageExtractor.extractReceiverID(request), MessageExtractor.extractReceiverOrganizationID(request));
		creator.addReceiver(MessageExtractor.extractSenderID(request), MessageExtractor.extractSenderOrganizationID(request));
		return creator.getMessage();
	}
}
