/*
 * Pairs an external patient with an AsyncCallback so that a request travels as an event: the bus
 * calls dispatch for each handler under TYPE, which invokes onPatientMakeLocal, and the handler
 * answers through the callback held by CallbackEvent.
 */
package com.lanbelor.gwt.module.intercommunication.client.events.patient;

import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.events.callback.CallbackEvent;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

/**
 * Asks the patient module to make the (external) patient a local one; the callback gets the local
 * patient.
 */
public class PatientMakeLocalEvent extends CallbackEvent<PatientMakeLocalEventHandler, EhrPatientClientDto> {

	public static final GwtEvent.Type<PatientMakeLocalEventHandler> TYPE = new GwtEvent.Type<PatientMakeLocalEventHandler>();

	private final EhrPatientClientDto patient;

	public PatientMakeLocalEvent(EhrPatientClientDto patient, AsyncCallback<EhrPatientClientDto> callback) {
		// The callback goes to the CallbackEvent constructor first, because Java requires the
		// super call before any field assignment.
		super(callback);
		this.patient = patient;
	}

	public EhrPatientClientDto getPatient() {
		return patient;
	}

	@Override
	public GwtEvent.Type<PatientMakeLocalEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(PatientMakeLocalEventHandler handler) {
		handler.onPatientMakeLocal(this);
	}
}
