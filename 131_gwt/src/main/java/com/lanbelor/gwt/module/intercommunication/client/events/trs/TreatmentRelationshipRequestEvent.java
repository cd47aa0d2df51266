package com.lanbelor.gwt.module.intercommunication.client.events.trs;

import com.lanbelor.gwt.events.base.RequestEvent;

/**
 * Asks the treatment relationship module for the patient's last active contact; the answer is a
 * TreatmentRelationshipProvideEvent fired from the receiver.
 */
public class TreatmentRelationshipRequestEvent extends RequestEvent<TreatmentRelationshipRequestEventHandler> {

	public static final Type<TreatmentRelationshipRequestEventHandler> TYPE = new Type<TreatmentRelationshipRequestEventHandler>();

	public TreatmentRelationshipRequestEvent(Object receiver) {
		super(receiver);
	}

	@Override
	public Type<TreatmentRelationshipRequestEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(TreatmentRelationshipRequestEventHandler handler) {
		handler.onTreatmentRelationshipRequest(this);
	}
}
