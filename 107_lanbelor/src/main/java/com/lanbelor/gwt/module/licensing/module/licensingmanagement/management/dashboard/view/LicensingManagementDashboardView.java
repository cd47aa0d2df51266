package com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.dashboard.view;

import com.lanbelor.ehr.base.plugin.licensing.data.LicenseFilterContainer;
import com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.dashboard.presenter.LicensingManagementDashboardPresenter;
import com.lanbelor.gwt.mvp.view.View;

/**
 * Dashboard view that groups licenses by status; setManagerWithExpirationData hands a filter over
 * to the licensing manager.
 */
public interface LicensingManagementDashboardView extends View<LicensingManagementDashboardPresenter> {

	/**
	 * builds the widget with the data of the license worker
	 */
	public void buildWidgetWithData();
	
	/**
	 * refreshes the license manager and sets it the given values
	 * 
	 * @param licenseTypeFilter the filter data used for the request
	 */
	public void setManagerWithExpirationData(LicenseFilterContainer licenseTypeFilter);

}
