package com.lanbelor.gwt.module.intercommunication.client.events.document;

import com.google.gwt.event.shared.GwtEvent;

/**
 * Tells the document search modules to run their last search again (e.g. after a document was
 * submitted or deleted).
 */
public class DocumentReSearchEvent extends GwtEvent<DocumentReSearchEventHandler> {

	public static final GwtEvent.Type<DocumentReSearchEventHandler> TYPE = new GwtEvent.Type<DocumentReSearchEventHandler>();

	@Override
	public GwtEvent.Type<DocumentReSearchEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(DocumentReSearchEventHandler handler) {
		handler.onDocumentReSearch(this);
	}
}
