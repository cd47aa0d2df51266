package com.lanbelor.gwt.module.intercommunication.client.events.document;

import com.google.gwt.event.shared.GwtEvent;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchDestination;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

/**
 * Tells the document submit modules that the next submitted document is to append to, replace or
 * transform the given document (lifecycle "APND", "RPLC", "XFRM" or "XFRM_RPLC"), found in the
 * given search destination.
 */
public class DocumentLifecycleEvent extends GwtEvent<DocumentLifecycleEventHandler> {

	public static final GwtEvent.Type<DocumentLifecycleEventHandler> TYPE = new GwtEvent.Type<DocumentLifecycleEventHandler>();

	private final DocumentClientDto document;
	private final String lifecycle;
	private final DocumentSearchDestination documentSearchDestination;

	public DocumentLifecycleEvent(DocumentClientDto document, String lifecycle, DocumentSearchDestination documentSearchDestination) {
		this.document = document;
		this.lifecycle = lifecycle;
		this.documentSearchDestination = documentSearchDestination;
	}

	public DocumentClientDto getDocument() {
		return document;
	}

	public String getLifecycle() {
		return lifecycle;
	}

	public DocumentSearchDestination getDocumentSearchDestination() {
		return documentSearchDestination;
	}

	@Override
	public GwtEvent.Type<DocumentLifecycleEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(DocumentLifecycleEventHandler handler) {
		handler.onDocumentLifecycle(this);
	}
}
