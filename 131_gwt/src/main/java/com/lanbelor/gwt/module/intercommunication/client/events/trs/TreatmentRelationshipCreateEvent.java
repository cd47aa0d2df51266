package com.lanbelor.gwt.module.intercommunication.client.events.trs;

import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.Date;

/**
 * Asks the treatment relationship module to create a contact of this type for the patient; the
 * callback gets whether it was created.
 */
public class TreatmentRelationshipCreateEvent extends GwtEvent<TreatmentRelationshipCreateEventHandler> {

	public static final GwtEvent.Type<TreatmentRelationshipCreateEventHandler> TYPE = new GwtEvent.Type<TreatmentRelationshipCreateEventHandler>();

	private final EhrPatientClientDto patient;
	private final String contactType;
	private final Date contactDate;
	private final AsyncCallback<Boolean> callback;

	/**
	 * @param contactDate The date of the contact, or null for the request's own.
	 */
	public TreatmentRelationshipCreateEvent(EhrPatientClientDto patient, String contactType, Date contactDate, AsyncCallback<Boolean> callback) {
		this.patient = patient;
		this.contactType = contactType;
		this.contactDate = contactDate;
		this.callback = callback;
	}

	public EhrPatientClientDto getPatient() {
		return patient;
	}

	public String getContactType() {
		return contactType;
	}

	public Date getContactDate() {
		return contactDate;
	}

	public AsyncCallback<Boolean> getCallback() {
		return callback;
	}

	@Override
	public GwtEvent.Type<TreatmentRelationshipCreateEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(TreatmentRelationshipCreateEventHandler handler) {
		handler.onTreatmentRelationshipCreate(this);
	}
}
