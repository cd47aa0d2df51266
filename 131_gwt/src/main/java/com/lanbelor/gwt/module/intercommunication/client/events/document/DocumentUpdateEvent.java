/*
 * Carries the document whose metadata changed from the firing module to every handler registered
 * under TYPE. The bus calls dispatch for each handler, which forwards to onDocumentUpdate; the
 * document reference is final and set only in the constructor.
 */
package com.lanbelor.gwt.module.intercommunication.client.events.document;

import com.google.gwt.event.shared.GwtEvent;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

/**
 * Tells all modules that the metadata of a document was updated.
 */
public class DocumentUpdateEvent extends GwtEvent<DocumentUpdateEventHandler> {

	public static final GwtEvent.Type<DocumentUpdateEventHandler> TYPE = new GwtEvent.Type<DocumentUpdateEventHandler>();

	private final DocumentClientDto document;

	public DocumentUpdateEvent(DocumentClientDto document) {
		this.document = document;
	}

	public DocumentClientDto getDocument() {
		return document;
	}

	@Override
	public GwtEvent.Type<DocumentUpdateEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(DocumentUpdateEventHandler handler) {
		handler.onDocumentUpdate(this);
	}
}
