/*
 * Sends a request for a mini consent manager over the event bus and gets the answer back
 * asynchronously. The callback goes to the CallbackEvent base, the optional patient is kept here,
 * and dispatch calls onGetMiniConsentManager. Because that method returns nothing, the widget
 * reaches the caller only through the callback.
 */
package com.lanbelor.gwt.module.intercommunication.client.events.consentmanagement;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.events.callback.CallbackEvent;
import com.lanbelor.gwt.module.intercommunication.client.consentmanagement.MiniConsentManager;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

/**
 * Asks the consent management for its mini consent manager (of the current patient unless one is given); the
 * callback receives it.
 */
public class GetMiniConsentManagerEvent extends CallbackEvent<GetMiniConsentManagerEventHandler, MiniConsentManager> {

	public static final Type<GetMiniConsentManagerEventHandler> TYPE = new Type<GetMiniConsentManagerEventHandler>();

	private final EhrPatientClientDto patient;

	public GetMiniConsentManagerEvent(EhrPatientClientDto patient, AsyncCallback<MiniConsentManager> callback) {
		super(callback);
		this.patient = patient;
	}

	/**
	 * Returns null when no patient was given, so handlers must check for it before use.
	 */
	public EhrPatientClientDto getPatient() {
		return patient;
	}

	@Override
	public Type<GetMiniConsentManagerEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(GetMiniConsentManagerEventHandler handler) {
		handler.onGetMiniConsentManager(this);
	}
}
