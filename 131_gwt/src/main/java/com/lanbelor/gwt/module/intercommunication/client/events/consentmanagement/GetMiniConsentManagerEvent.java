package com.lanbelor.gwt.module.intercommunication.client.events.consentmanagement;

import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.module.intercommunication.client.consentmanagement.MiniConsentManager;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

/**
 * Asks the consent management for its mini consent manager; the callback gets it once its data is
 * loaded.
 */
public class GetMiniConsentManagerEvent extends GwtEvent<GetMiniConsentManagerEventHandler> {

	public static final GwtEvent.Type<GetMiniConsentManagerEventHandler> TYPE = new GwtEvent.Type<GetMiniConsentManagerEventHandler>();

	private final EhrPatientClientDto patient;
	private final AsyncCallback<MiniConsentManager> callback;

	/**
	 * @param patient The patient, null for the patient selected in the consent management.
	 */
	public GetMiniConsentManagerEvent(EhrPatientClientDto patient, AsyncCallback<MiniConsentManager> callback) {
		this.patient = patient;
		this.callback = callback;
	}

	public EhrPatientClientDto getPatient() {
		return patient;
	}

	public AsyncCallback<MiniConsentManager> getCallback() {
		return callback;
	}

	@Override
	public GwtEvent.Type<GetMiniConsentManagerEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(GetMiniConsentManagerEventHandler handler) {
		handler.onGetMiniConsentManager(this);
	}
}
