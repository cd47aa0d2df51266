/*
 * Starts a KBS request with reason DocumentRequestKBS for the patient of a selection event and
 * leaves the next step to a subclass. The KBSRequest listener calls onNext with true on success
 * and with false on failure, passing the original event on each time.
 */
package com.lanbelor.gwt.module.documentsearch.deeplink;

import com.google.gwt.core.shared.GWT;
import com.lanbelor.ehr.base.plugin.noekbsclient.request.NoeKBSRequest;
import com.lanbelor.ehr.base.plugin.noekbsclient.response.NoeKBSResponse;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.logger.client.SpiritGwtLogger;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.kbs.KBSCreationListener;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.kbs.KBSRequest;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionEvent;
import com.lanbelor.gwt.module.modulefactory.DeeplinkListener;
import com.lanbelor.gwt.mvp.presenter.Presenter;

public abstract class DLinkKBSSearch {
	
	/**
	 * Logger für die Errormeldungen
	 */
	protected SpiritGwtLogger	logger;
	
	public DLinkKBSSearch() {
		final ClientFactory clientFactory = GWT.create(ClientFactory.class);
		this.logger = clientFactory.getLogger();
	}
	
	public void deeplinkAction(final PatientSelectionEvent patientSelectionEvent, final DeeplinkListener deeplinkListener, final Presenter<?, ?> createdPresenter) {
		final NoeKBSRequest request = new NoeKBSRequest(patientSelectionEvent.getPatient(), NoeKBSRequest.ReasonType.DocumentRequestKBS);
		new KBSRequest(request, new KBSCreationListener() {

			@Override
			public void onSuccess(final NoeKBSResponse result) {
				DLinkKBSSearch.this.onNext(true, patientSelectionEvent);
			}

			@Override
			public void onFailure(final Throwable caught) {
				DLinkKBSSearch.this.onNext(false, patientSelectionEvent);
			}
		});
	}
	
	/**
	 * kbsFinished is true when the KBS listener reported success and false when it reported
	 * failure.
	 */
	public abstract void onNext(boolean kbsFinished, PatientSelectionEvent patientSelectionEvent);
}
