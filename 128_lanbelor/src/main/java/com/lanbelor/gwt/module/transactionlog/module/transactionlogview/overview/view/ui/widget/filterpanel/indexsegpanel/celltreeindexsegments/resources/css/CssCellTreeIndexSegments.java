/*
 * Style type for the index segment tree's CSS, adding nothing beyond CellTree.Style.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.indexsegpanel.celltreeindexsegments.resources.css;

import com.google.gwt.user.cellview.client.CellTree;

public interface CssCellTreeIndexSegments extends CellTree.Style {
}
