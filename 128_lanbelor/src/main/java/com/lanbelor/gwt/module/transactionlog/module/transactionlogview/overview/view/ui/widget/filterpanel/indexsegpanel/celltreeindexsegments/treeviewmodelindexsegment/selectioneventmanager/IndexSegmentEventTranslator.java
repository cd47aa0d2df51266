package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.indexsegpanel.celltreeindexsegments.treeviewmodelindexsegment.selectioneventmanager;

import com.google.gwt.view.client.CellPreviewEvent;
import com.google.gwt.view.client.DefaultSelectionEventManager.EventTranslator;
import com.google.gwt.view.client.DefaultSelectionEventManager.SelectAction;

/**
 * Translates the browser events of the index segment tree into selection changes: a click toggles
 * the selection of the clicked index split or segment and keeps the others selected.
 *
 * @param <T>
 */
public class IndexSegmentEventTranslator<T> implements EventTranslator<T> {

	@Override
	public boolean clearCurrentSelection(CellPreviewEvent<T> event) {
		return false;
	}

	@Override
	public SelectAction translateSelectionEvent(CellPreviewEvent<T> event) {
		return "click".equals(event.getNativeEvent().getType()) ? SelectAction.TOGGLE : SelectAction.IGNORE;
	}
}
