/*
 * Supplies the transaction-log module's views, presenters and remote-service objects, each created
 * lazily on first request and then reused. All caches are static fields, so every instance of this
 * class and of its subclasses shares one set of objects. Each presenter getter builds or reuses
 * the matching view through its view getter, and the overview and dashboard presenters also get
 * the RPC service through getRpcService, so a presenter is wired to the cached view. Because
 * creation happens once, the context and config passed on the first call decide the objects, and
 * arguments on later calls are ignored.
 */
package com.lanbelor.gwt.module.transactionlog.clientfactory;

import com.google.gwt.core.client.GWT;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TransactionlogConfig;
import com.lanbelor.ehr.base.plugin.transactionlog.gwt.remoting.client.EhrRS_Transactionlog;
import com.lanbelor.ehr.base.plugin.transactionlog.gwt.remoting.client.EhrRS_TransactionlogAsync;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.detail.presenter.TransactionlogDetailPresenter;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.detail.presenter.TransactionlogDetailPresenterImpl;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.detail.view.TransactionlogDetailView;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.detail.view.TransactionlogDetailViewImpl;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.dashboard.presenter.TransactionlogOverviewDashboardPresenter;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.dashboard.presenter.TransactionlogOverviewDashboardPresenterImpl;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.dashboard.view.TransactionlogOverviewDashboardView;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.dashboard.view.TransactionlogOverviewDashboardViewImpl;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.presenter.TransactionlogOverviewPresenter;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.presenter.TransactionlogOverviewPresenterImpl;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.TransactionlogOverviewView;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.TransactionlogOverviewViewImpl;
import com.lanbelor.gwt.module.transactionlog.rpc.TransactionlogRpcService;
import com.lanbelor.gwt.module.transactionlog.rpc.TransactionlogRpcServiceImpl;

public class ClientFactoryTransactionlogImpl
        implements ClientFactoryTransactionlog {

    /**
     * Shared application-wide client factory, created by GWT deferred binding when the class is
     * initialised.
     */
    protected static ClientFactory clientFactory = (ClientFactory) GWT.create(ClientFactory.class);

    /**
     * Caches, one per object kind; each stays null until its getter first runs and is never reset
     * by this class.
     */
    protected static TransactionlogOverviewView viewTransactionlogOverview;

    protected static TransactionlogOverviewPresenter presenterTransactionlogOverview;

    protected static TransactionlogOverviewDashboardView viewTransactionlogOverviewDashboard;

    protected static TransactionlogOverviewDashboardPresenter presenterTransactionlogOverviewDashboard;

    protected static TransactionlogDetailView viewTransactionlogDetail;

    protected static TransactionlogDetailPresenter presenterTransactionlogDetail;

    protected static EhrRS_TransactionlogAsync transactionlogAsync;

    protected static TransactionlogRpcService rpcService;

    /**
     * Holds no state of its own; all state lives in the static fields.
     */
    public ClientFactoryTransactionlogImpl()  {
    }

    @Override
    public TransactionlogOverviewView getViewTransactionlogOverview(final ModuleContext<TransactionlogOverviewPresenter, SpiritGwtApplicationModuleConfig> moduleContext,
            TransactionlogConfig moduleConfig) {
        // The null check is the only guard, so a second call with a different moduleContext or
        // moduleConfig still returns the view built for the first call.
        if (viewTransactionlogOverview == null) {
            viewTransactionlogOverview  = new TransactionlogOverviewViewImpl(moduleContext,moduleConfig);
        }
        return viewTransactionlogOverview;
    }

    @Override
    public TransactionlogOverviewPresenter getPresenterTransactionlogOverview(final ModuleContext<TransactionlogOverviewPresenter, SpiritGwtApplicationModuleConfig> moduleContext,
            TransactionlogConfig moduleConfig) throws Exception {
        if (presenterTransactionlogOverview == null) {
            // The view comes from getViewTransactionlogOverview, so an earlier view request and
            // this presenter share one view object. If the constructor throws, the field stays
            // null and the next call tries again.
            presenterTransactionlogOverview = new TransactionlogOverviewPresenterImpl(moduleContext,getViewTransactionlogOverview(moduleContext,moduleConfig),getRpcService(),moduleConfig);
        }
        return presenterTransactionlogOverview;
    }

    @Override
    public TransactionlogOverviewDashboardView getViewTransactionlogOverviewDashboard(final ModuleContext<TransactionlogOverviewDashboardPresenter, SpiritGwtApplicationModuleConfig> moduleContext,
                                                                                                                                 TransactionlogConfig moduleConfig) {
        if (viewTransactionlogOverviewDashboard == null) {
            viewTransactionlogOverviewDashboard  = new TransactionlogOverviewDashboardViewImpl(moduleContext,moduleConfig);
        }
        return viewTransactionlogOverviewDashboard;
    }

    @Override
    public TransactionlogOverviewDashboardPresenter getPresenterTransactionlogOverviewDashboard(final ModuleContext<TransactionlogOverviewDashboardPresenter, SpiritGwtApplicationModuleConfig> moduleContext,
                                                                                                                                       TransactionlogConfig moduleConfig) throws Exception {
        if (presenterTransactionlogOverviewDashboard == null) {
            // Same wiring as the overview presenter, using the dashboard view and the shared RPC
            // service, so both overview presenters receive the same TransactionlogRpcService
            // object.
            presenterTransactionlogOverviewDashboard = new TransactionlogOverviewDashboardPresenterImpl(moduleContext,getViewTransactionlogOverviewDashboard(moduleContext,moduleConfig),getRpcService(),moduleConfig);
        }
        return presenterTransactionlogOverviewDashboard;
    }

    @Override
    public TransactionlogDetailView getViewTransactionlogDetail(final ModuleContext<TransactionlogDetailPresenter, SpiritGwtApplicationModuleConfig> moduleContext,
            TransactionlogConfig moduleConfig) {
        if (viewTransactionlogDetail == null) {
            viewTransactionlogDetail  = new TransactionlogDetailViewImpl(moduleContext,moduleConfig);
        }
        return viewTransactionlogDetail;
    }

    @Override
    public TransactionlogDetailPresenter getPresenterTransactionlogDetail(final ModuleContext<TransactionlogDetailPresenter, SpiritGwtApplicationModuleConfig> moduleContext,
            TransactionlogConfig moduleConfig) throws Exception {
        if (presenterTransactionlogDetail == null) {
            // The detail presenter is built from context, view and config only; it receives no RPC
            // service.
            presenterTransactionlogDetail = new TransactionlogDetailPresenterImpl(moduleContext,getViewTransactionlogDetail(moduleContext,moduleConfig),moduleConfig);
        }
        return presenterTransactionlogDetail;
    }

    @Override
    public EhrRS_TransactionlogAsync getTransactionlogAsync() {
        if (transactionlogAsync == null) {
            // GWT.create on the synchronous service interface yields the generated asynchronous
            // proxy, hence the cast to the Async type.
            transactionlogAsync = (EhrRS_TransactionlogAsync) GWT.create(EhrRS_Transactionlog.class);
        }
        return transactionlogAsync;
    }

    @Override
    public TransactionlogRpcService getRpcService() {
    	if (rpcService == null) {
    		// Built with a plain constructor, independent of getTransactionlogAsync. Its first
    		// caller may be a presenter getter or the module base loading its config.
    		rpcService = new TransactionlogRpcServiceImpl();
    	}
    	return rpcService;
    }
}
