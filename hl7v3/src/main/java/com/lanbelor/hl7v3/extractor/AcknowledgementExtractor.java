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

	/**
	 * The texts of the acknowledgement details of the answer, one per line.
	 */
	public static String extractErrorDetails(ResponseMessage response) {
		return response == null ? "" : extractErrorDetails(response.getAcknowledgement());
	}

	/**
	 * The texts of the details of the acknowledgements (type code and text), one per line.
	 */
	public static String extractErrorDetails(java.util.List<MCCIMT000300UV01Acknowledgement> acknowledgements) {
		StringBuilder sb = new StringBuilder();
		if (acknowledgements == null) {
			return "";
		}
		for (MCCIMT000300UV01Acknowledgement ack : acknowledgements) {
			for (com.lanbelor.hl7v3.ws.common.MCCIMT000300UV01AcknowledgementDetail detail : ack.getAcknowledgementDetail()) {
				if (sb.length() > 0) sb.append("\n");
				sb.append(detail.getTypeCode() != null ? detail.getTypeCode() + ": " : "");
				sb.append(detail.getText() != null ? detail.getText().getValue() : "");
			}
		}
		return sb.toString();
	}

	/**
	 * The codes of the details of the given type of the acknowledgements of the given type; null when
	 * the answer has no such acknowledgement.
	 */
	public static java.util.List<com.lanbelor.hl7v3.ws.common.CD> extractAcknowledgementDetailCodes(ResponseMessage response,
			com.lanbelor.hl7v3.ws.common.AcknowledgementType type, com.lanbelor.hl7v3.ws.common.AcknowledgementDetailType detailType) {
		java.util.List<com.lanbelor.hl7v3.ws.common.CD> codes = null;
		if (response == null || response.getAcknowledgement() == null) {
			return null;
		}
		for (MCCIMT000300UV01Acknowledgement ack : response.getAcknowledgement()) {
			if (ack.getTypeCode() == null || !type.value().equals(ack.getTypeCode().getCode())) continue;
			if (codes == null) codes = new java.util.ArrayList<com.lanbelor.hl7v3.ws.common.CD>();
			for (com.lanbelor.hl7v3.ws.common.MCCIMT000300UV01AcknowledgementDetail detail : ack.getAcknowledgementDetail()) {
				if (detail.getCode() != null && detail.getTypeCode() != null && detailType.value().equals(String.valueOf(detail.getTypeCode())))
					codes.add(detail.getCode());
			}
		}
		return codes;
	}
}
