package com.lanbelor.gwt.module.intercommunication.client.events.patient;

import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

/**
 * Asks the patient module to make the (external) patient a local one; the callback gets the local
 * patient.
 */
public class PatientMakeLocalEvent extends GwtEvent<PatientMakeLocalEventHandler> {

	public static final GwtEvent.Type<PatientMakeLocalEventHandler> TYPE = new GwtEvent.Type<PatientMakeLocalEventHandler>();

	private final EhrPatientClientDto patient;
	private final AsyncCallback<EhrPatientClientDto> callback;

	public PatientMakeLocalEvent(EhrPatientClientDto patient, AsyncCallback<EhrPatientClientDto> callback) {
		this.patient = patient;
		this.callback = callback;
	}

	public EhrPatientClientDto getPatient() {
		return patient;
	}

	public AsyncCallback<EhrPatientClientDto> getCallback() {
		return callback;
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
