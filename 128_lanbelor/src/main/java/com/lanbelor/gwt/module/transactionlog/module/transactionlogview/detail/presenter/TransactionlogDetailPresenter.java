package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.detail.presenter;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.filter.STLRenderFilter;
import com.lanbelor.gwt.module.transactionlog.module.stl.viewdto.STLViewDto;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.detail.view.TransactionlogDetailView;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.presenter.TransactionlogOverviewPresenter;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.lanbelor.translog.query.obj.STLDto;

import java.util.List;

/**
 * The presenter interface of the transactionlog detail module
 *
 *
 */
public interface TransactionlogDetailPresenter extends Presenter<TransactionlogDetailPresenter, TransactionlogDetailView> {


    
    /**
     * Gets a instance of the TransactionlogOverview-Module's Presenter
     *
     * @param asyncCallback The callback which will be call after the
     * instantiation of the parent presenter
     */
    void getTransactionlogOverviewPresenter(AsyncCallback<TransactionlogOverviewPresenter> asyncCallback);

    /**
     * Switches the view to the given log asynchronously; a log whose view DTO equals the active
     * one is ignored.
     */
    void setActiveLog(STLDto stlDto);

    /**
     * Returns null until a log has been set.
     */
    STLViewDto getActiveLog();

    /**
     * No effect until the active log has been rendered.
     */
    void filterActiveLog(List<STLRenderFilter> filter);

    void resetFilterActiveLog();

    /**
     * Requires the active log to have a renderer already.
     */
    void activeLogToText(boolean forceLogNodesOpen);

    void openLog(boolean open);

    /**
     * Inverts the current open state of the active log.
     */
    void openCloseLog();

}
