/*
 * Interface that ties the overview dashboard presenter to its view type through the generic
 * presenter contract, adding no methods.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.dashboard.presenter;

import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.dashboard.view.TransactionlogOverviewDashboardView;
import com.lanbelor.gwt.mvp.presenter.Presenter;

public interface TransactionlogOverviewDashboardPresenter extends Presenter<TransactionlogOverviewDashboardPresenter, TransactionlogOverviewDashboardView>
{

}
