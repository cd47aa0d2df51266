package com.lanbelor.gwt.module.intercommunication.client.events.trs;

import com.lanbelor.gwt.events.base.RequestEvent;

/**
 * Asks the treatment relationship module whether the patient's last active contact is of one of
 * the given types (and, with a timeframe in milliseconds, created within it); a matching contact is
 * answered with a TreatmentRelationshipCheckResponse fired from the receiver.
 */
public class TreatmentRelationshipCheckEvent extends RequestEvent<TreatmentRelationshipCheckEventHandler> {

	public static final Type<TreatmentRelationshipCheckEventHandler> TYPE = new Type<TreatmentRelationshipCheckEventHandler>();

	private final String treatmentType;
	private final String treatmentTimeframe;

	/**
	 * @param treatmentTimeframe The timeframe after the contact's creation in milliseconds, or null for any.
	 */
	public TreatmentRelationshipCheckEvent(Object receiver, String treatmentType, String treatmentTimeframe) {
		super(receiver);
		this.treatmentType = treatmentType;
		this.treatmentTimeframe = treatmentTimeframe;
	}

	public String getTreatmentType() {
		return treatmentType;
	}

	public String getTreatmentTimeframe() {
		return treatmentTimeframe;
	}

	@Override
	public Type<TreatmentRelationshipCheckEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(TreatmentRelationshipCheckEventHandler handler) {
		handler.onTreatmentRelationshipCheck(this);
	}
}
