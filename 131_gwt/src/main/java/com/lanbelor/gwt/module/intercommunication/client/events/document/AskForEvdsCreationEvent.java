package com.lanbelor.gwt.module.intercommunication.client.events.document;

import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.events.callback.CallbackEvent;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

/**
 * Asks the document modules to ask the user whether an EVDS (consent document) is to be created
 * for the patient; the callback gets whether it was created.
 */
public class AskForEvdsCreationEvent extends CallbackEvent<AskForEvdsCreationEventHandler, Boolean> {

	public static final GwtEvent.Type<AskForEvdsCreationEventHandler> TYPE = new GwtEvent.Type<AskForEvdsCreationEventHandler>();

	private final EhrPatientClientDto patient;
	private final boolean fireEvdsUpdatedEvent;
	private final boolean makePatientLocal;

	public AskForEvdsCreationEvent(EhrPatientClientDto patient, boolean fireEvdsUpdatedEvent, boolean makePatientLocal, AsyncCallback<Boolean> callback) {
		super(callback);
		this.patient = patient;
		this.fireEvdsUpdatedEvent = fireEvdsUpdatedEvent;
		this.makePatientLocal = makePatientLocal;
	}

	public EhrPatientClientDto getPatient() {
		return patient;
	}

	/**
	 * @return Whether an EvdsStateChangedEvent is fired once the EVDS is created.
	 */
	public boolean isFireEvdsUpdatedEvent() {
		return fireEvdsUpdatedEvent;
	}

	/**
	 * @return Whether a patient that is not local is made local first.
	 */
	public boolean isMakePatientLocal() {
		return makePatientLocal;
	}

	@Override
	public GwtEvent.Type<AskForEvdsCreationEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(AskForEvdsCreationEventHandler handler) {
		handler.onAskForEvdsCreation(this);
	}
}
