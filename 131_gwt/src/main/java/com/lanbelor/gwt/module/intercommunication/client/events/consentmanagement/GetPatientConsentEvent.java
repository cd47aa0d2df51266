package com.lanbelor.gwt.module.intercommunication.client.events.consentmanagement;

import com.google.gwt.event.shared.GwtEvent;
import com.lanbelor.gwt.callback.AsyncCallbackTwoTypes;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

import java.util.List;

/**
 * Asks the consent management for the event codes of the selected patient's consent; the callback
 * gets the static and the custom event codes.
 */
public class GetPatientConsentEvent extends GwtEvent<GetPatientConsentEventHandler> {

	public static final GwtEvent.Type<GetPatientConsentEventHandler> TYPE = new GwtEvent.Type<GetPatientConsentEventHandler>();

	private final AsyncCallbackTwoTypes<List<IHEClassificationClientDto>, List<IHEClassificationClientDto>> callback;
	private final boolean onlyDocumentAssignable;

	public GetPatientConsentEvent(AsyncCallbackTwoTypes<List<IHEClassificationClientDto>, List<IHEClassificationClientDto>> callback, boolean onlyDocumentAssignable) {
		this.callback = callback;
		this.onlyDocumentAssignable = onlyDocumentAssignable;
	}

	public AsyncCallbackTwoTypes<List<IHEClassificationClientDto>, List<IHEClassificationClientDto>> getCallback() {
		return callback;
	}

	/**
	 * @return Whether only the event codes that may be assigned to a document are asked for.
	 */
	public boolean isOnlyDocumentAssignable() {
		return onlyDocumentAssignable;
	}

	@Override
	public GwtEvent.Type<GetPatientConsentEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(GetPatientConsentEventHandler handler) {
		handler.onGetPatientConsent(this);
	}
}
