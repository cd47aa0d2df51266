/*
 * GWT handler for DocumentViewEvent, with separate document, DICOM and consent view callbacks.
 */
package com.lanbelor.gwt.module.documentsearch.base.client.event;

import com.google.gwt.event.shared.EventHandler;

public interface DocumentViewEventHandler extends EventHandler
{
	void onDocumentView(DocumentViewEvent event);
	void onDicomView(DocumentViewEvent event);
	void onConsentView(DocumentViewEvent event);
}
