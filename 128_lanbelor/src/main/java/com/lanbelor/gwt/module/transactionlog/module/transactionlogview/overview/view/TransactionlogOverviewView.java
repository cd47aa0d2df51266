/*
 * Contract the overview presenter uses to drive and read the screen. It covers the filter inputs
 * (date range, index text and id, index splits and segments, distinct fields and values), the
 * result list with its total hit count, log statistics, and status displays per area for empty,
 * no-result, failed and loading states. Many setters carry boolean flags alongside the value, so
 * the caller decides on each call whether dependent loading is enabled.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TLDistinctRsp;
import com.lanbelor.gwt.module.transactionlog.module.stl.preset.STLDistinctPresetItem;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.presenter.TransactionlogOverviewPresenter;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.filterdistinctpanel.distinctvaluelistbox.DistinctField;
import com.lanbelor.gwt.mvp.view.View;
import com.lanbelor.translog.query.obj.STLDistinct;
import com.lanbelor.translog.query.obj.STLDto;
import com.lanbelor.translog.query.obj.STLIndexSplit;
import com.lanbelor.translog.query.obj.STLSegmentInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public interface TransactionlogOverviewView extends View<TransactionlogOverviewPresenter>{	
	List<DistinctField> getActiveDistinctFields();
	void setDistinctFilterValues(List<STLDistinct> distinctValues, boolean isLoadCompleted);
	List<STLDistinct> getSelectedDistinctFilterValues();
	void clearDistinctFilterValues();
	List<STLSegmentInfo> getSelectedSegmentInfos();
	/**
	 * Takes an ArrayList, while getSelectedSegmentInfos returns a List; two flags travel with the
	 * selection.
	 */
	void setSelectedSegmentInfos(ArrayList<STLSegmentInfo> arrayList, boolean isOverviewQueryEnabled ,boolean enableLoadDistinctValues);
	List<STLIndexSplit> getSelectedIndexSplits();
	String getIndexSplitLogic();
	void setIndexSegmentTreeInput(List<STLIndexSplit> listenerResults);	
	Date getDateFrom();
	void setDateFrom(Date dateFrom, boolean enableLoadingIdxAndSegm);
	Date getDateTo();
	void setDateTo(Date dateTo, boolean enableLoadingIdxAndSegm);
	/**
	 * Sets both ends of the range in one call with a single flag, instead of separate calls to
	 * setDateFrom and setDateTo.
	 */
	void setDates(Date dateFrom, Date dateTo, boolean enableLoadingIdxAndSegm);
	String getIndexText();
	void setIndexText(String indexText, boolean enableLoadingIndexAndSegments);
	String getIndexId();
	void setIndexId(String indexId, boolean enableLoadingIdxAndSegm);
	List<STLDto> getResultListOverview(); 
	/**
	 * totalHits is passed separately from the list, so it need not equal overviewResults.size().
	 */
	void setResultListOverview(List<STLDto> overviewResults, int totalHits, boolean isSuccessfull);
	void clearResultListOverview();
	void clearTextAndId(boolean setQueryRefreshSearcher);
	boolean isAutoQueryOverview();
	WSE getSelectedEndpointUrl();
	void setLogStats(TLDistinctRsp stlDistinctRsp, Date indexDate);
	/**
	 * The result list and the index-segment area each have three data statuses and a loading
	 * state; only the result-list loading state takes a reset flag.
	 */
	void showResultListOverviewDataStatusEmpty();
	void showResultListOverviewDataStatusNoResult();
	void showResultListOverviewDataStatusFailed();
	void showResultListOverviewLoadingState(boolean shouldReset);
	void showIndexSegmentDataStatusEmpty();
	void showIndexSegmentDataStatusNoResult();
	void showIndexSegmentDataStatusFailed();
	void showIndexSegmentLoadingState();	
	void displayStlEndpoint(String displayedEndpointUrl, String displayedEndpointName);
	/**
	 * Overloaded to take a whole list or a single field name; both forms take the same flag.
	 */
	void addPresetDistinctFields(List<String> distinctFieldsList, boolean enablefireChangeOnLoadDistinct);
	void addPresetDistinctFields(String distinctField, boolean enablefireChangeOnLoadDistinct);
	void applyPresetDistinctFieldInitial();
	void addPresetDistinctValues(STLDistinctPresetItem distinctValuesPresetItem, boolean enablefireChangeOnLoadDistinct, boolean applyPresetDistinctFieldInitial);
	/**
	 * Each of the three load areas has its own show and reset pair for partial errors, and
	 * resetPartialErrorsAll is declared alongside them.
	 */
	void showPartialErrorsLoadIndexSegments(String status, String errorText, String errorReference);
	void resetPartialErrorsLoadIndexSegments();
	void showPartialErrorsLoadDistinctValues(String status, String errorText, String errorReference);
	void resetPartialErrorsLoadDistinctValues();
	void showPartialErrorsQueryOverview(String status, String errorText, String errorReference);
	void resetPartialErrorsQueryOverview();
	void resetPartialErrorsAll();
	/**
	 * Distinct values have only a pair of loading show and hide calls, not the status set used by
	 * the other areas.
	 */
	void showDistinctValuesLoadingState();
	void hideDistinctValuesLoadingState();
}
