package com.lanbelor.gwt.module.intercommunication.client.events.trs;

import com.google.gwt.event.shared.GwtEvent;
import com.lanbelor.gwt.callback.AsyncCallbackThreeTypes;

import java.util.Date;

/**
 * Asks the treatment relationship module whether the patient's last active contact is of one of
 * the given comma-separated types; the callback gets whether a contact is needed (expired or
 * missing), the types and the expiration date.
 */
public class TreatmentRelationshipCheckLastActiveEvent extends GwtEvent<TreatmentRelationshipCheckLastActiveEventHandler> {

	public static final GwtEvent.Type<TreatmentRelationshipCheckLastActiveEventHandler> TYPE = new GwtEvent.Type<TreatmentRelationshipCheckLastActiveEventHandler>();

	private final String treatmentType;
	private final long treatmentValidityInMillis;
	private final AsyncCallbackThreeTypes<Boolean, String, Date> callback;

	public TreatmentRelationshipCheckLastActiveEvent(String treatmentType, long treatmentValidityInMillis, AsyncCallbackThreeTypes<Boolean, String, Date> callback) {
		this.treatmentType = treatmentType;
		this.treatmentValidityInMillis = treatmentValidityInMillis;
		this.callback = callback;
	}

	public String getTreatmentType() {
		return treatmentType;
	}

	public long getTreatmentValidityInMillis() {
		return treatmentValidityInMillis;
	}

	public AsyncCallbackThreeTypes<Boolean, String, Date> getCallback() {
		return callback;
	}

	@Override
	public GwtEvent.Type<TreatmentRelationshipCheckLastActiveEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(TreatmentRelationshipCheckLastActiveEventHandler handler) {
		handler.onCheckLastActive(this);
	}
}
