package com.lanbelor.hl7v3.clients.response;

import com.lanbelor.hl7v3.ws.common.AcknowledgementDetailType;
import com.lanbelor.hl7v3.ws.common.CE;

/**
 * One acknowledgementDetail of an HL7 v3 response: its type (error, warning, information), code,
 * text and the location in the request it refers to.
 */
public class AcknowledgementDetail {

	private final AcknowledgementDetailType detailTypeCode;
	private final CE detailCode;
	private final String detailText;
	private final String detailLocation;

	public AcknowledgementDetail(AcknowledgementDetailType detailTypeCode, CE detailCode, String detailText, String detailLocation) {
		this.detailTypeCode = detailTypeCode;
		this.detailCode = detailCode;
		this.detailText = detailText;
		this.detailLocation = detailLocation;
	}

	public AcknowledgementDetailType getDetailTypeCode() {
		return detailTypeCode;
	}

	public CE getDetailCode() {
		return detailCode;
	}

	public String getDetailText() {
		return detailText;
	}

	public String getDetailLocation() {
		return detailLocation;
	}
}
