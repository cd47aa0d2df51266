/*
 * Declares what the licensing management view may ask of its presenter: loading and filtering
 * licenses, reading the cached license map, seeding the date boxes from the data, and scheduling a
 * refresh.
 */
package com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.presenter;

import com.lanbelor.ehr.base.plugin.licensing.data.LicenseDto;
import com.lanbelor.ehr.base.plugin.licensing.data.LicenseFilterContainer;
import com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.view.LicensingManagementView;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import java.util.List;
import java.util.TreeMap;

public interface LicensingManagementPresenter
        extends Presenter<LicensingManagementPresenter, LicensingManagementView> {

    void loadLicenses(LicenseFilterContainer lfc);

    TreeMap<String, List<LicenseDto>> getLicenseMap();

    void setDateBoxWithActualData();

    void scheduleRefresh(LicenseFilterContainer lfc);
}
