/*
 * Declares the licensing management dashboard presenter: it fetches the main management presenter
 * asynchronously, exposes loaded licenses grouped by status, and asks its view to rebuild from
 * that data.
 */
package com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.dashboard.presenter;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.licensing.data.LicenseDBValObject;
import com.lanbelor.ehr.base.plugin.licensing.data.LicenseDto;
import com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.dashboard.view.LicensingManagementDashboardView;
import com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.presenter.LicensingManagementPresenter;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import java.util.HashMap;
import java.util.List;

public interface LicensingManagementDashboardPresenter extends Presenter<LicensingManagementDashboardPresenter, LicensingManagementDashboardView>
{
	void getLicensingManagementPresenter(AsyncCallback<LicensingManagementPresenter> callback);
	
	HashMap<LicenseDto.Status, List<LicenseDBValObject>> getLicenseMap();
	
	void buildViewWidget();
}
