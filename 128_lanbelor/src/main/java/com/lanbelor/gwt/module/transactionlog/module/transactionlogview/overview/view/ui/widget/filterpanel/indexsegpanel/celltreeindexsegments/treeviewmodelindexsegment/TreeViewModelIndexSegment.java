/*
 * Supplies the two-level model behind the index segment tree: the root lists index splits, and
 * each split opens to its segment infos. Each level has its own multi-selection model, cell and
 * selection event manager. A change to the split selection is pushed down. Segment infos of
 * selected splits get selected and those of unselected splits get cleared, so the segment info
 * model holds the combined result that getSelectedSegmentInfos returns. The split data provider
 * only exists once the tree has asked for the root node, and setInput and the split handler rely
 * on that.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.indexsegpanel.celltreeindexsegments.treeviewmodelindexsegment;

import com.google.gwt.view.client.DefaultSelectionEventManager;
import com.google.gwt.view.client.ListDataProvider;
import com.google.gwt.view.client.MultiSelectionModel;
import com.google.gwt.view.client.SelectionChangeEvent;
import com.google.gwt.view.client.TreeViewModel;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.indexsegpanel.celltreeindexsegments.treeviewmodelindexsegment.indexsplitcell.IndexSplitCell;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.indexsegpanel.celltreeindexsegments.treeviewmodelindexsegment.segmentindexcell.SegmentIndexCell;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.indexsegpanel.celltreeindexsegments.treeviewmodelindexsegment.segmentinfocell.SegmentInfoCell;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.indexsegpanel.celltreeindexsegments.treeviewmodelindexsegment.selectioneventmanager.IndexSegmentSelectionEventManager;
import com.lanbelor.translog.query.obj.STLIndexSplit;
import com.lanbelor.translog.query.obj.STLSegmentInfo;

import java.util.ArrayList;
import java.util.List;

public class TreeViewModelIndexSegment implements TreeViewModel {

    // Cells
    protected SegmentInfoCell stlSegmentInfoCell;
    protected IndexSplitCell stlIndexSplitCell;
    protected SegmentIndexCell stlSegmentIndexCell;

    // The values
    protected List<STLSegmentInfo> stlSegmentInfos;
    /**
     * Root list handed to each new split data provider; it starts empty so the tree can render
     * before any input arrives.
     */
    protected List<STLIndexSplit> stlIndexSplits = new ArrayList<STLIndexSplit>();

    // The selection models
    protected MultiSelectionModel<STLIndexSplit> selectionModelIndexSplit;
    protected MultiSelectionModel<STLSegmentInfo> selectionModelSegmentInfo;

    // The data providers
    protected ListDataProvider<STLSegmentInfo> listDataProviderSegmentInfos;
    /**
     * Both providers are replaced inside getNodeInfo, so listDataProviderSegmentInfos only refers
     * to the children of the most recently opened split.
     */
    protected ListDataProvider<STLIndexSplit> listDataProviderIndexSplits;

    protected DefaultSelectionEventManager<STLIndexSplit> selectionManagerIndexSplits = new IndexSegmentSelectionEventManager<STLIndexSplit>();
    protected DefaultSelectionEventManager<STLSegmentInfo> selectionManagerSegmentInfos = new IndexSegmentSelectionEventManager<STLSegmentInfo>();

    /**
     * Returns the children of the given node: the index splits for the root,
     * the segment infos for an index split, null otherwise.
     */
    public <T> NodeInfo<?> getNodeInfo(T value) {

        // Root value: the index splits
        if (value == null) {
            System.out.println("Creating new listDataProviderIndexSplits");
            // A null value marks the root. Each call builds a new provider over stlIndexSplits and
            // overwrites the field that setInput and the split selection handler use.
            listDataProviderIndexSplits = new ListDataProvider<STLIndexSplit>(stlIndexSplits);
            return (NodeInfo<?>) new DefaultNodeInfo<STLIndexSplit>(listDataProviderIndexSplits, stlIndexSplitCell, selectionModelIndexSplit, selectionManagerIndexSplits, null);
        }

        // Split info
        if (value instanceof STLIndexSplit) {
            STLIndexSplit stlIndexSplit = (STLIndexSplit) value;
            System.out.println("Creating new listDataProviderSegmentInfos");
            
            
            
            // The provider wraps the split's own segment info list, so the children are whatever
            // getSegInfos returns when the node opens.
            listDataProviderSegmentInfos = new ListDataProvider<STLSegmentInfo>(stlIndexSplit.getSegInfos());
            // All splits share one segment info selection model, so segment infos picked under
            // different splits end up in the same selected set.
            return (NodeInfo<?>) new TreeViewModel.DefaultNodeInfo<STLSegmentInfo>(listDataProviderSegmentInfos, stlSegmentInfoCell, selectionModelSegmentInfo, selectionManagerSegmentInfos, null);
        }

        // Segment infos have no children
        return null;
    }

    /** Check if the given value is a leaf node. */
    public boolean isLeaf(Object value) {

        // An index split has its segment infos as children
        if (value instanceof STLIndexSplit) {
            return false;
        }

        // If we reached an index value it is definitely the end...
        if (value instanceof STLSegmentInfo) {
            return true;
        }

        // Reached for the null root and any other type. The root must not be a leaf, or its index
        // splits would never be shown.
        return false;
    }

    /**
     * The selection models are built before the cells because each cell takes the model of its own
     * level in its constructor.
     */
    public TreeViewModelIndexSegment() {

        selectionModelSegmentInfo = new MultiSelectionModel<STLSegmentInfo>();
        selectionModelSegmentInfo.addSelectionChangeHandler(new SelectionChangeEvent.Handler() {

            @Override
            public void onSelectionChange(SelectionChangeEvent event) {

                // Selection model
                MultiSelectionModel<STLSegmentInfo> selectionModelLocal = (MultiSelectionModel<STLSegmentInfo>) event.getSource();
                // Segment info  
                StringBuilder sb = new StringBuilder();
                // Only logs the selected index names, concatenated with no separator; it changes
                // no state.
                for (STLSegmentInfo currentStlSegmentInfo : selectionModelLocal.getSelectedSet()) {
                    sb.append(currentStlSegmentInfo.getIndexName());
                }
                System.out.println("SelectedSTLSegmentInfos: " + sb.toString());
            }
        });

        selectionModelIndexSplit = new MultiSelectionModel<STLIndexSplit>();
        selectionModelIndexSplit.addSelectionChangeHandler(new SelectionChangeEvent.Handler() {

            @Override
            public void onSelectionChange(SelectionChangeEvent event) {
                
                // Selection model
                MultiSelectionModel<STLIndexSplit> selectionModelInfoLocal = (MultiSelectionModel<STLIndexSplit>) event.getSource();

                // String builders for the output...
                StringBuilder sbSelected = new StringBuilder();
                StringBuilder sbUnselected = new StringBuilder();
                
                // Selection change handle for the index split
                // -> make sure the segment info is selected
                List<STLIndexSplit> selectedIndexSplits = new ArrayList<STLIndexSplit>(selectionModelInfoLocal.getSelectedSet());
                
                // Check all currently selected index splits
                for (STLIndexSplit currentStlIndexSplit : selectedIndexSplits) {
                    
                    // Output to the string builder
                    sbSelected.append(currentStlIndexSplit.getSplitName());
                    System.out.println("Selection of: " + currentStlIndexSplit.getSplitName());
                    
                    // Select all of their indexes
                    for (STLSegmentInfo currentStlSegmentInfo : currentStlIndexSplit.getSegInfos()) {
                        System.out.println("Selecting: " + currentStlSegmentInfo.getIndexName());
                        // Example: split A holds a1 and a2, and split B holds b1. Selecting only A
                        // selects a1 and a2 here, and the pass below clears b1 because B is
                        // unselected.
                        selectionModelSegmentInfo.setSelected(currentStlSegmentInfo, true);
                    }
                }

                // Unselect all segment infos from unselected index splits
                List<STLIndexSplit> segmentIndexSplitsToUnselect = new ArrayList<STLIndexSplit>(listDataProviderIndexSplits.getList());
                // removeAll matches by equals and drops every selected split, leaving the ones to
                // clear. This needs listDataProviderIndexSplits, so the handler assumes the root
                // node has already been built.
                segmentIndexSplitsToUnselect.removeAll(selectedIndexSplits);
                
                // Check all currently not selected index splits    
                for (STLIndexSplit currentsStlIndexSplit : segmentIndexSplitsToUnselect) {
                    
                    // Output to the string builder
                    sbUnselected.append(currentsStlIndexSplit.getSplitName());
                    System.out.println("Unselection of: " + currentsStlIndexSplit.getSplitName());
                    
                    // Unselect all of their indexes
                    for (STLSegmentInfo currentStlSegmentIndex : currentsStlIndexSplit.getSegInfos()) {
                        System.out.println("Unselecting: " + currentStlSegmentIndex.getIndexName());
                        // Runs after the select pass, so a segment info listed under both a
                        // selected and an unselected split ends up unselected. It also clears any
                        // segment info picked one by one under an unselected split whenever the
                        // split selection changes.
                        selectionModelSegmentInfo.setSelected(currentStlSegmentIndex, false);
                    }
                }
                
                System.out.println("SelectedSTLSegmentInfos: " + sbSelected.toString());
                System.out.println("UnselectedSTLSegmentInfos: " + sbUnselected.toString());
            }
        });

        stlSegmentInfoCell = new SegmentInfoCell(selectionModelSegmentInfo);
        stlIndexSplitCell = new IndexSplitCell(selectionModelIndexSplit);
    }

    protected void handleSegmentInfoSelection() {
    }

    public void setInput(List<STLIndexSplit> stlSegmentInfos) {
        // Requires getNodeInfo(null) to have run, since listDataProviderIndexSplits is null until
        // then.
        listDataProviderIndexSplits.setList(stlSegmentInfos);
    }

    public List<STLSegmentInfo> getSelectedSegmentInfos() {
        // Returns a copy of the selected set as a list, in the set's iteration order; changing it
        // does not alter the selection.
        return new ArrayList<STLSegmentInfo>(selectionModelSegmentInfo.getSelectedSet());
    }

    public List<STLIndexSplit> getSelectedIndexSplits() {
        // Same copy as above, for the split level.
        return new ArrayList<STLIndexSplit>(selectionModelIndexSplit.getSelectedSet());
    }

    public MultiSelectionModel<STLSegmentInfo> getSelectionModelSegmentInfo() {
        // Returns the live model itself, so callers can add handlers or change the selection
        // directly.
        return selectionModelSegmentInfo;
    }
}
