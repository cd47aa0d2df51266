package com.lanbelor.gwt.module.intercommunication.client.events.trs;

import com.google.gwt.event.shared.GwtEvent;

/**
 * Tells that the patient's last active contact changed; carries its type as shown (translated),
 * or null when there is none.
 */
public class TreatmentRelationshipChangeEvent extends GwtEvent<TreatmentRelationshipChangeEventHandler> {

	public static final GwtEvent.Type<TreatmentRelationshipChangeEventHandler> TYPE = new GwtEvent.Type<TreatmentRelationshipChangeEventHandler>();

	private final String treatmentType;

	public TreatmentRelationshipChangeEvent(String treatmentType) {
		this.treatmentType = treatmentType;
	}

	public String getTreatmentType() {
		return treatmentType;
	}

	@Override
	public GwtEvent.Type<TreatmentRelationshipChangeEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(TreatmentRelationshipChangeEventHandler handler) {
		handler.onTreatmentRelationshipChange(this);
	}
}
