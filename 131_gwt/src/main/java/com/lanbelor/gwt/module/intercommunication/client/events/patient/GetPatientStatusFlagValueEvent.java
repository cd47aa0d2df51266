package com.lanbelor.gwt.module.intercommunication.client.events.patient;

import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.events.callback.CallbackEvent;

/**
 * Asks for the value of one status flag of the selected patient (id: a
 * ModuleStatusExecutorResultId name); the callback gets the value.
 */
public class GetPatientStatusFlagValueEvent extends CallbackEvent<GetPatientStatusFlagValueEventHandler, Boolean> {

	public static final GwtEvent.Type<GetPatientStatusFlagValueEventHandler> TYPE = new GwtEvent.Type<GetPatientStatusFlagValueEventHandler>();

	private final String id;

	public GetPatientStatusFlagValueEvent(String id, AsyncCallback<Boolean> callback) {
		super(callback);
		this.id = id;
	}

	public String getId() {
		return id;
	}

	@Override
	public GwtEvent.Type<GetPatientStatusFlagValueEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(GetPatientStatusFlagValueEventHandler handler) {
		handler.onGet(this);
	}
}
