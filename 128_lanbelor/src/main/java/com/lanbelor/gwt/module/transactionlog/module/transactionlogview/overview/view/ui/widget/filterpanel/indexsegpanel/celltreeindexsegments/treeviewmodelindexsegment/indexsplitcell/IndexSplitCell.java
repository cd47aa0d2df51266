/*
 * Renders one STLIndexSplit as one composite cell. It hands the sub-cells built by
 * IndexSplitHasCell to CompositeCell, which draws them side by side in list order.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.indexsegpanel.celltreeindexsegments.treeviewmodelindexsegment.indexsplitcell;

import com.google.gwt.cell.client.CompositeCell;
import com.google.gwt.view.client.SelectionModel;
import com.lanbelor.translog.query.obj.STLIndexSplit;

/**
 * {@link IndexSplitCell} describes the component, to display the {@link STLIndexSplit} object.
 */
public class IndexSplitCell extends CompositeCell<STLIndexSplit> {
	
	// -------------------------------------------------------------------------------------
	public IndexSplitCell(SelectionModel<STLIndexSplit> selectionModel) {
		// The given selectionModel decides the checkbox state of every row this cell renders.
		super(new IndexSplitHasCell(selectionModel));
	}
	// -------------------------------------------------------------------------------------
}
