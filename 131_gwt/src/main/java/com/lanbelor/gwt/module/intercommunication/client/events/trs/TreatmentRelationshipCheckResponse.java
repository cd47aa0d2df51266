package com.lanbelor.gwt.module.intercommunication.client.events.trs;

import com.google.gwt.event.shared.GwtEvent;

/**
 * The answer to a TreatmentRelationshipCheckEvent: the matching last active contact, fired from the requester.
 */
public class TreatmentRelationshipCheckResponse extends GwtEvent<TreatmentRelationshipCheckResponseHandler> {

	public static final GwtEvent.Type<TreatmentRelationshipCheckResponseHandler> TYPE = new GwtEvent.Type<TreatmentRelationshipCheckResponseHandler>();

	private final String treatmentType;
	private final String treatmentCode;
	private final String creationDate;

	/**
	 * @param treatmentType The contact type as shown (translated).
	 * @param treatmentCode The contact type's code.
	 * @param creationDate The contact's creation date (yyyyMMddHHmmss).
	 */
	public TreatmentRelationshipCheckResponse(String treatmentType, String treatmentCode, String creationDate) {
		this.treatmentType = treatmentType;
		this.treatmentCode = treatmentCode;
		this.creationDate = creationDate;
	}

	public String getTreatmentType() {
		return treatmentType;
	}

	public String getTreatmentCode() {
		return treatmentCode;
	}

	public String getCreationDate() {
		return creationDate;
	}

	@Override
	public GwtEvent.Type<TreatmentRelationshipCheckResponseHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(TreatmentRelationshipCheckResponseHandler handler) {
		handler.onTreatmentRelationshipCheckResponse(this);
	}
}
