/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.hl7.client;

import com.lanbelor.hl7v3.extractor.AcknowledgementExtractor;
import com.lanbelor.hl7v3.ws.interfaces.ResponseMessage;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.translog.log.msg.STL;

/**
 * Checks the acknowledgements of an HL7 v3 answer.
 */
public class ResponseParser {

	/**
	 * Whether the answer accepts the request; a refusal is logged with its details.
	 */
	public static boolean parseResponse(ResponseMessage response, STL stl) {
		if (AcknowledgementExtractor.isSuccess(response)) {
			return true;
		}
		stl.error("HL7 v3 answer not accepted: " + AcknowledgementExtractor.extractErrorDetails(response));
		return false;
	}

	public static boolean parseResponse(ResponseMessage response, SusiTransactionInstance trans) {
		return parseResponse(response, trans.stl());
	}
}
