package com.lanbelor.gwt.module.intercommunication.client.events.document;

import com.google.gwt.event.shared.GwtEvent;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchDestination;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

/**
 * Tells all modules that a document was selected, what for (the mode) and in which search
 * destination it was found.
 */
public class DocumentSelectionEvent extends GwtEvent<DocumentSelectionEventHandler> {

	public static final GwtEvent.Type<DocumentSelectionEventHandler> TYPE = new GwtEvent.Type<DocumentSelectionEventHandler>();

	/**
	 * What the document is selected for: to show its details (and delete it), or to update its
	 * metadata (restricted to some fields).
	 */
	public enum DocumentSelectionEventMode {
		Detail, DetailDelete, Update, RestrictedUpdate
	}

	private final DocumentClientDto document;
	private final DocumentSelectionEventMode documentSelectionEventMode;
	private final DocumentSearchDestination searchDestination;

	public DocumentSelectionEvent(DocumentClientDto document, DocumentSelectionEventMode documentSelectionEventMode, DocumentSearchDestination searchDestination) {
		this.document = document;
		this.documentSelectionEventMode = documentSelectionEventMode;
		this.searchDestination = searchDestination;
	}

	public DocumentClientDto getDocument() {
		return document;
	}

	public DocumentSelectionEventMode getDocumentSelectionEventMode() {
		return documentSelectionEventMode;
	}

	/**
	 * @return The destination the document was found in, or null.
	 */
	public DocumentSearchDestination getSearchDestination() {
		return searchDestination;
	}

	@Override
	public GwtEvent.Type<DocumentSelectionEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(DocumentSelectionEventHandler handler) {
		handler.onDocumentSelection(this);
	}
}
