/*
 * Declares how the transaction-log module obtains its screens and remote services. Each of three
 * screens (overview, overview dashboard and detail) has a view getter and a presenter getter. Both
 * take the same module context, typed to that screen's presenter, plus the module's
 * TransactionlogConfig. Presenter getters may throw a checked Exception, while view getters
 * declare none. The last two getters take no arguments and return the asynchronous remote
 * interface and the RPC service wrapper.
 */
package com.lanbelor.gwt.module.transactionlog.clientfactory;

import com.lanbelor.ehr.base.plugin.transactionlog.data.TransactionlogConfig;
import com.lanbelor.ehr.base.plugin.transactionlog.gwt.remoting.client.EhrRS_TransactionlogAsync;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.detail.presenter.TransactionlogDetailPresenter;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.detail.view.TransactionlogDetailView;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.dashboard.presenter.TransactionlogOverviewDashboardPresenter;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.dashboard.view.TransactionlogOverviewDashboardView;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.presenter.TransactionlogOverviewPresenter;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.TransactionlogOverviewView;
import com.lanbelor.gwt.module.transactionlog.rpc.TransactionlogRpcService;

/**
 * ModuleBaseTransactionlog obtains this through GWT.create, so the class handed back is whatever
 * deferred binding maps this interface to.
 */
public interface ClientFactoryTransactionlog {

    TransactionlogOverviewView getViewTransactionlogOverview(final ModuleContext<TransactionlogOverviewPresenter, SpiritGwtApplicationModuleConfig> moduleContext,
            TransactionlogConfig moduleConfig
    );

    /**
     * The declared Exception lets an implementation surface presenter construction failures, so
     * callers must handle or rethrow it.
     */
    TransactionlogOverviewPresenter getPresenterTransactionlogOverview(final ModuleContext<TransactionlogOverviewPresenter, SpiritGwtApplicationModuleConfig> moduleContext,
            TransactionlogConfig moduleConfig
    ) throws Exception;

    TransactionlogOverviewDashboardView getViewTransactionlogOverviewDashboard(final ModuleContext<TransactionlogOverviewDashboardPresenter, SpiritGwtApplicationModuleConfig> moduleContext,
            TransactionlogConfig moduleConfig
    );

    TransactionlogOverviewDashboardPresenter getPresenterTransactionlogOverviewDashboard(final ModuleContext<TransactionlogOverviewDashboardPresenter, SpiritGwtApplicationModuleConfig> moduleContext,
            TransactionlogConfig moduleConfig
    ) throws Exception;
    TransactionlogDetailView getViewTransactionlogDetail(final ModuleContext<TransactionlogDetailPresenter, SpiritGwtApplicationModuleConfig> moduleContext,
            TransactionlogConfig moduleConfig
    );

    TransactionlogDetailPresenter getPresenterTransactionlogDetail(final ModuleContext<TransactionlogDetailPresenter, SpiritGwtApplicationModuleConfig> moduleContext,
            TransactionlogConfig moduleConfig
    ) throws Exception;

    EhrRS_TransactionlogAsync getTransactionlogAsync();

    /**
     * ModuleBaseTransactionlog.loadConfig calls loadTLConfig on the object returned here to fetch
     * the module configuration.
     */
    TransactionlogRpcService getRpcService();
}
