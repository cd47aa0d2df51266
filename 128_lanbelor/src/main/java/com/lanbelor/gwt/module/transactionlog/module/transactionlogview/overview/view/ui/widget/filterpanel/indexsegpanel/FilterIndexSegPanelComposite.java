/*
 * Wraps an index segment filter view and implements FilterIndexSegmentPanel by forwarding every
 * call unchanged to the inherited view, so all behavior lives in the view implementation. The
 * no-argument constructor builds the default FilterIndexSegPanelCompositeViewImpl. The other
 * constructor accepts any view implementing FilterIndexSegmentPanelCompositeView.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.indexsegpanel;

import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.view.client.SelectionChangeEvent;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.gwt.gui.client.widget.spiritwidgetcomposite.SpiritCompositeView;
import com.lanbelor.gwt.gui.client.widget.spiritwidgetcomposite.SpiritWidgetComposite;
import com.lanbelor.translog.query.obj.STLIndexSplit;
import com.lanbelor.translog.query.obj.STLSegmentInfo;

import java.util.ArrayList;
import java.util.List;

public class FilterIndexSegPanelComposite extends SpiritWidgetComposite<FilterIndexSegPanelComposite.FilterIndexSegmentPanelCompositeView> implements FilterIndexSegmentPanel {

	/**
	 * Uses the standard view implementation with its UiBinder layout.
	 */
	public FilterIndexSegPanelComposite(){
		this(new FilterIndexSegPanelCompositeViewImpl());
	}
	
	/**
	 * Any view that both satisfies the panel contract and is a SpiritCompositeView of this
	 * composite can be plugged in here.
	 */
	public FilterIndexSegPanelComposite(FilterIndexSegmentPanelCompositeView filterIndexSegPanelView) {
		super(filterIndexSegPanelView);
	}

	/**
	 * Combines the panel contract with the composite-view binding, which lets each method below
	 * delegate to view with the same signature.
	 */
	public static interface FilterIndexSegmentPanelCompositeView extends SpiritCompositeView<FilterIndexSegPanelComposite>, FilterIndexSegmentPanel{}

	@Override
	public List<STLSegmentInfo> getSelectedSegmentInfos() {
		return view.getSelectedSegmentInfos();
	}

	@Override
	public void setSelectedSegmentInfos(ArrayList<STLSegmentInfo> segmentInfosToSelect, boolean fireChangeEvent, boolean keepOldSelected) {
		view.setSelectedSegmentInfos(segmentInfosToSelect, fireChangeEvent, keepOldSelected);
	}

	@Override
	public List<STLIndexSplit> getSelectedIndexSplits() {
		return view.getSelectedIndexSplits();
	}

	@Override
	public String getIndexSplitLogic() {
		return view.getIndexSplitLogic();
	}

	/**
	 * In the default view the handler is stored in a field, so a later call replaces the earlier
	 * handler instead of adding another.
	 */
	@Override
	public void setClickHandlerButtonRefreshIndexSegments(ClickHandler clickHandler) {
		view.setClickHandlerButtonRefreshIndexSegments(clickHandler);
	}

	@Override
	public void setIndexSegmentTreeInput(List<STLIndexSplit> stlIndexSplits) {
		view.setIndexSegmentTreeInput(stlIndexSplits);
	}

	/**
	 * In the default view this hands the handler on to the segment tree.
	 */
	@Override
	public void addIndexSegmentsSelectionChangeHandler(SelectionChangeEvent.Handler SelectionChangeHandler) {
		view.addIndexSegmentsSelectionChangeHandler(SelectionChangeHandler);
	}

	@Override
	public void setEndpointUrls(List<WSE> endpointUrls) {
		view.setEndpointUrls(endpointUrls);
	}

	@Override
	public WSE getSelectedEndpointUrl() {
		return view.getSelectedEndpointUrl();
	}

	@Override
	public void addEndpointSelectionChangeHandler(ChangeHandler selectionChangeHandler) {
		view.addEndpointSelectionChangeHandler(selectionChangeHandler);
	}

	@Override
	public void setClickHandlerButtonQueryIndexSegments(ClickHandler clickHandler) {
		view.setClickHandlerButtonQueryIndexSegments(clickHandler);
	}

	@Override
	public void setIndexSplitLogics(List<String> indexSplitLogics) {
		view.setIndexSplitLogics(indexSplitLogics);
	}

	/**
	 * The four show methods switch the view's result area between status texts and a loading
	 * indicator, while setIndexSegmentTreeInput switches it to the tree.
	 */
	@Override
	public void showIndexSegmentDataStatusEmpty() {
		view.showIndexSegmentDataStatusEmpty();
		
	}

	@Override
	public void showIndexSegmentDataStatusNoResult() {
		view.showIndexSegmentDataStatusNoResult();
		
	}

	@Override
	public void showIndexSegmentDataStatusFailed() {
		view.showIndexSegmentDataStatusFailed();
		
	}

	@Override
	public void showIndexSegmentLoadingState() {
		view.showIndexSegmentLoadingState();
		
	}
	
}
