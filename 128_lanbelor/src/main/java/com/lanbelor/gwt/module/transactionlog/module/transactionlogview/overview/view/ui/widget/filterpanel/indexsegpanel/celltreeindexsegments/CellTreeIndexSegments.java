/*
 * Extends GWT's CellTree so the index segment tree uses its own resource bundle and stylesheet,
 * and gives typed access to its TreeViewModelIndexSegment model.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.indexsegpanel.celltreeindexsegments;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.cellview.client.CellTree;
import com.google.gwt.view.client.TreeViewModel;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.indexsegpanel.celltreeindexsegments.resources.css.ResourceCssCellTreeIndexSegments;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.indexsegpanel.celltreeindexsegments.treeviewmodelindexsegment.TreeViewModelIndexSegment;

public class CellTreeIndexSegments extends CellTree {

    public <T> CellTreeIndexSegments(TreeViewModel viewModel, T rootValue) {
        // The cast to Resources selects the CellTree constructor that takes custom resources, and
        // GWT.create generates the bundle at compile time.
        super(viewModel, rootValue, (Resources) GWT.create(ResourceCssCellTreeIndexSegments.class));
    }
    
    public TreeViewModelIndexSegment getTreeViewModelIndexSegment() {
        // Throws ClassCastException if the tree was built with any other TreeViewModel.
        return (TreeViewModelIndexSegment) this.getTreeViewModel();
    }
}
