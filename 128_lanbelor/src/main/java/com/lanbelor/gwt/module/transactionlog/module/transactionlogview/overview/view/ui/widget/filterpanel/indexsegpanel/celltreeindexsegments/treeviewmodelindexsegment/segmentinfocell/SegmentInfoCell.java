/*
 * Renders one STLSegmentInfo as one composite cell. It gives CompositeCell the segment name and
 * checkbox sub-cells from SegmentInfoHasCell, drawn in list order.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.indexsegpanel.celltreeindexsegments.treeviewmodelindexsegment.segmentinfocell;

import com.google.gwt.cell.client.CompositeCell;
import com.google.gwt.view.client.SelectionModel;
import com.lanbelor.translog.query.obj.STLSegmentInfo;

/**
 * {@link SegmentInfoCell} describes the component, to display the {@link STLSegmentInfo} object.
 */
public class SegmentInfoCell extends CompositeCell<STLSegmentInfo> {
	
	// -------------------------------------------------------------------------------------
	public SegmentInfoCell(SelectionModel<STLSegmentInfo> selectionModel) {
		// This selectionModel is the single source of every row's checkbox state.
		super(new SegmentInfoHasCell(selectionModel));
	}
	// -------------------------------------------------------------------------------------
}
