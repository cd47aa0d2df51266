package com.lanbelor.hl7v3.extractor;

import com.lanbelor.hl7v3.ws.common.MCCIMT000300UV01Acknowledgement;
import com.lanbelor.hl7v3.ws.interfaces.ResponseMessage;

/**
 * Reads the acknowledgements of HL7 v3 answers.
 */
public class AcknowledgementExtractor {

	/**
	 * Whether the answer accepts the request: it has acknowledgements and each has type code AA or CA
	 * (application or commit accept).
	 */
	public static boolean isSuccess(ResponseMessage response) {
		if (response == null || response.getAcknowledgement() == null || response.getAcknowledgement().isEmpty()) {
			return false;
		}
		for (MCCIMT000300UV01Acknowledgement ack : response.getAcknowledgement()) {
			String code = ack.getTypeCode() != null ? ack.getTypeCode().getCode() : null;
			if (!"AA".equals(code) && !"CA".equals(code)) {
				return false;
			}
		}
		return true;
	}
}
