/*
 * Operations that the overview view can ask of its presenter: loading indexes and segments,
 * loading distinct values, running the overview query, loading buffers for a result row, and
 * saving presets for distinct fields and distinct values. loadBuffers and
 * getTransactionlogDetailPresenter return nothing directly and deliver their results through the
 * callbacks passed in.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.presenter;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.gwt.module.transactionlog.module.stl.buffersloadedcallback.BuffersLoadedCallback;
import com.lanbelor.gwt.module.transactionlog.module.stl.dtomanager.STLDtoManager;
import com.lanbelor.gwt.module.transactionlog.module.stl.preset.STLDistinctPresetItem;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.detail.presenter.TransactionlogDetailPresenter;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.TransactionlogOverviewView;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.filterdistinctpanel.distinctvaluelistbox.DistinctField;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.lanbelor.translog.query.obj.STLDistinct;
import com.lanbelor.translog.query.obj.STLDto;

import java.util.List;

public interface TransactionlogOverviewPresenter extends Presenter<TransactionlogOverviewPresenter, TransactionlogOverviewView>{
	void loadIndexAndSegments();
	/**
	 * isLoadCompleted travels with the values, matching the flag that the view's
	 * setDistinctFilterValues takes.
	 */
	void loadDistinctValues(List<STLDistinct> stlDistinctValues, List<DistinctField> activeDistinctFields, boolean isLoadCompleted);
	void queryOverview(boolean resetPages) ;
	void loadBuffers(STLDto stlDto, BuffersLoadedCallback buffersLoadedCallback);
	/**
	 * Asynchronous: the detail presenter arrives through the callback, not as a return value.
	 */
	void getTransactionlogDetailPresenter(AsyncCallback<TransactionlogDetailPresenter> callback);
	STLDtoManager getStlDtoManager();
	/**
	 * This getter and setter pair for the refresh flag is the only state this interface exposes
	 * directly.
	 */
	public void setRefreshSearcher(boolean refreshSearcher);
	public boolean isRefreshSearcher();
	void setEndpointUrl(WSE endpointUrl);
	void splitAndPopulateIndexSegments();
	void savePresetsDistinctFields(List<String> presetFieldDistinctNames);
	void savePresetsDistinctValues(List<STLDistinctPresetItem> presetDistinctList);
}
