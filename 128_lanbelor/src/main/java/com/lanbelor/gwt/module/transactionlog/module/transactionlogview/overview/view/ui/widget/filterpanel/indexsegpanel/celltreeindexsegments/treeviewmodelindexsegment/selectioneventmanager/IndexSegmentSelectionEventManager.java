/*
 * Selection event manager, generic over the row type. It decides how cell preview events change
 * selection by using the IndexSegmentEventTranslator it passes to DefaultSelectionEventManager.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.indexsegpanel.celltreeindexsegments.treeviewmodelindexsegment.selectioneventmanager;

import com.google.gwt.view.client.DefaultSelectionEventManager;

/**
 * {@link IndexSegmentSelectionEventManager} is an overall selection event manager.
 *
 * @param <T>
 */
public class IndexSegmentSelectionEventManager<T> extends DefaultSelectionEventManager<T> {
	// -------------------------------------------------------------------------------------
	public IndexSegmentSelectionEventManager() {
		// Passing a translator puts DefaultSelectionEventManager in its custom-translator mode
		// instead of its built-in default or checkbox modes.
		super(new IndexSegmentEventTranslator<T>());
	}
	// -------------------------------------------------------------------------------------
}
