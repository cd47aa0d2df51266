/*
 * Callbacks a document viewer fires on maximize, minimize and close, plus hooks for handing a
 * DICOM view to an external viewer.
 */
package com.lanbelor.gwt.module.documentsearch.base.client.gui.viewer;

import com.lanbelor.gwt.module.documentsearch.base.client.event.DocumentViewEvent;

public interface DocumentViewerListener
{
	public void onViewerMaximize();

	public void onViewerMinimize();

	public void onViewerClose();

	public boolean hasExternalDicomViewer();

	public void activateExternalDicomViewer(final DocumentViewEvent event);
}
