/*
 * Renders one STLSegmentIndex as one composite cell. It passes the text and checkbox sub-cells
 * from SegmentIndexHasCell to CompositeCell, which draws them one after another in list order.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.indexsegpanel.celltreeindexsegments.treeviewmodelindexsegment.segmentindexcell;

import com.google.gwt.cell.client.CompositeCell;
import com.google.gwt.view.client.SelectionModel;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.data.STLSegmentIndex;

/**
 * {@link SegmentIndexCell} describes the component, to display the {@link STLSegmentIndex} object.
 */
public class SegmentIndexCell extends CompositeCell<STLSegmentIndex> {
	
	// -------------------------------------------------------------------------------------
	public SegmentIndexCell(SelectionModel<STLSegmentIndex> selectionModel) {
		// Every row rendered by this cell takes its checkbox state from this one selectionModel.
		super(new SegmentIndexHasCell(selectionModel));
	}
	// -------------------------------------------------------------------------------------
}
