package com.lanbelor.gwt.module.intercommunication.client.events.trs;

import com.google.gwt.event.shared.GwtEvent;

/**
 * The answer to a TreatmentRelationshipRequestEvent: the patient's last active contact, fired from the requester.
 */
public class TreatmentRelationshipProvideEvent extends GwtEvent<TreatmentRelationshipProvideEventHandler> {

	public static final GwtEvent.Type<TreatmentRelationshipProvideEventHandler> TYPE = new GwtEvent.Type<TreatmentRelationshipProvideEventHandler>();

	private final String treatmentType;
	private final String treatmentCode;
	private final String creationDate;

	/**
	 * @param treatmentType The contact type as shown (translated).
	 * @param treatmentCode The contact type's code.
	 * @param creationDate The contact's creation date (yyyyMMddHHmmss).
	 */
	public TreatmentRelationshipProvideEvent(String treatmentType, String treatmentCode, String creationDate) {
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
	public GwtEvent.Type<TreatmentRelationshipProvideEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(TreatmentRelationshipProvideEventHandler handler) {
		handler.onTreatmentRelationshipProvide(this);
	}
}
