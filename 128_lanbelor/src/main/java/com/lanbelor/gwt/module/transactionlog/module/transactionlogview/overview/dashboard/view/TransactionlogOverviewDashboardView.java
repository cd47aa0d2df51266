/*
 * Contract for the dashboard view of the transaction log overview, tied to its presenter type
 * through the shared View base interface.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.dashboard.view;

import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.dashboard.presenter.TransactionlogOverviewDashboardPresenter;
import com.lanbelor.gwt.mvp.view.View;

public interface TransactionlogOverviewDashboardView extends View<TransactionlogOverviewDashboardPresenter>{
	
}
