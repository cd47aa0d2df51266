/*
 * Carries the deleted document through the GWT event bus: a sender fires it, and the bus calls
 * dispatch for each handler registered under TYPE, which invokes onDocumentDelete. The document is
 * fixed at construction and read through getDocument.
 */
package com.lanbelor.gwt.module.intercommunication.client.events.document;

import com.google.gwt.event.shared.GwtEvent;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

/**
 * Tells all modules that a document was deleted.
 */
public class DocumentDeleteEvent extends GwtEvent<DocumentDeleteEventHandler> {

	/**
	 * All events of this class share one Type instance, and handlers must register with this exact
	 * object to be reached.
	 */
	public static final GwtEvent.Type<DocumentDeleteEventHandler> TYPE = new GwtEvent.Type<DocumentDeleteEventHandler>();

	private final DocumentClientDto document;

	public DocumentDeleteEvent(DocumentClientDto document) {
		this.document = document;
	}

	public DocumentClientDto getDocument() {
		return document;
	}

	@Override
	public GwtEvent.Type<DocumentDeleteEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(DocumentDeleteEventHandler handler) {
		handler.onDocumentDelete(this);
	}
}
