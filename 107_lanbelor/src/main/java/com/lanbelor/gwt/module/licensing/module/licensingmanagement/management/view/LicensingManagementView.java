/*
 * Declares what the presenter may do to the licensing management screen: read and fill the filter
 * fields, show a list of licenses in the result table, set the lower and upper bounds of the
 * creation and valid-until date boxes, reset the filter and reload the item container.
 */
package com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.view;

import com.lanbelor.ehr.base.plugin.licensing.data.LicenseDto;
import com.lanbelor.ehr.base.plugin.licensing.data.LicenseFilterContainer;
import com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.presenter.LicensingManagementPresenter;
import com.lanbelor.gwt.mvp.view.View;

import java.util.List;

public interface LicensingManagementView extends View<LicensingManagementPresenter> {

    LicenseFilterContainer getFilterValues();

    void setFilterValuesInGui(LicenseFilterContainer lfc);

    void reloadItemContainer();

    void setResultTableValues(List<LicenseDto> licenses);

    void setCreationDateFrom(long creationDateFrom);

    void setCreationDateTo(long creationDateTo);

    void setValidUntilDateFrom(long validUntilDateFrom);

    void setValidUntilDateTo(long validUntilDateTo);

    void resetFilter();
}
