package com.lanbelor.gwt.module.intercommunication.client.events.trs;

import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.events.callback.CallbackEvent;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.Date;

/**
 * Asks the treatment relationship module to create a contact of this type for the patient; the
 * callback gets whether it was created.
 */
public class TreatmentRelationshipCreateEvent extends CallbackEvent<TreatmentRelationshipCreateEventHandler, Boolean> {

	public static final GwtEvent.Type<TreatmentRelationshipCreateEventHandler> TYPE = new GwtEvent.Type<TreatmentRelationshipCreateEventHandler>();

	private final EhrPatientClientDto patient;
	private final String contactType;
	private final Date contactDate;

	/**
	 * @param contactDate The date of the contact, or null for the request's own.
	 */
	public TreatmentRelationshipCreateEvent(EhrPatientClientDto patient, String contactType, Date contactDate, AsyncCallback<Boolean> callback) {
		super(callback);
		this.patient = patient;
		this.contactType = contactType;
		this.contactDate = contactDate;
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

	@Override
	public GwtEvent.Type<TreatmentRelationshipCreateEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(TreatmentRelationshipCreateEventHandler handler) {
		handler.onTreatmentRelationshipCreate(this);
	}
}
