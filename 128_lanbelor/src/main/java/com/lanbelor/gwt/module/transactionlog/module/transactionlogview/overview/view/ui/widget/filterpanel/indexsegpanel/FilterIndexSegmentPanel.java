/*
 * Contract for the index segment filter panel, shared by the composite and its view so that the
 * composite can forward each call one to one. Callers feed it endpoints, split logics and tree
 * data, register click, change and selection handlers, and read back the current selections. They
 * pick one of four result states through the show methods.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.indexsegpanel;

import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.view.client.SelectionChangeEvent;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.translog.query.obj.STLIndexSplit;
import com.lanbelor.translog.query.obj.STLSegmentInfo;

import java.util.ArrayList;
import java.util.List;

public interface FilterIndexSegmentPanel {

	List<STLSegmentInfo> getSelectedSegmentInfos();

	/**
	 * In the default view, both flags pass through unchanged to the segment tree.
	 */
	void setSelectedSegmentInfos(ArrayList<STLSegmentInfo> segmentInfosToSelect, boolean fireChangeEvent, boolean keepOldSelected);

	List<STLIndexSplit> getSelectedIndexSplits();

	String getIndexSplitLogic();

	void setIndexSplitLogics(List<String> indexSplitLogics);

	void setClickHandlerButtonRefreshIndexSegments(ClickHandler clickHandler);
	
	void setIndexSegmentTreeInput(List<STLIndexSplit> stlIndexSplits);
	
	void addIndexSegmentsSelectionChangeHandler(SelectionChangeEvent.Handler SelectionChangeHandler);

	void setEndpointUrls(List<WSE> endpointUrls);

	WSE getSelectedEndpointUrl();

	void addEndpointSelectionChangeHandler(ChangeHandler selectionChangeHandler);

	void setClickHandlerButtonQueryIndexSegments(ClickHandler clickHandler);
	
	void showIndexSegmentDataStatusEmpty();
	
	void showIndexSegmentDataStatusNoResult();
	
	void showIndexSegmentDataStatusFailed();
	
	void showIndexSegmentLoadingState();

}
