/*
 * Declares the care provider search presenter, bound to CareProviderSearchView. It covers
 * HealthcareService searches, paging by token, and filterCareProviders, which takes a resource
 * type, an include flag and map, and the five data models a CareProviderHPDContainer also needs.
 * It also exposes CareProviderHPDContainer objects as a whole map and one at a time by string key.
 */
package com.lanbelor.gwt.module.modules.cpsearch.client.module.mvp.presenter;

import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdSearchRequest;
import com.lanbelor.gwt.module.modules.cpsearch.client.module.mvp.view.CareProviderSearchView;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.lanbelor.hpdadministrator.common.client.fhir.FhirObjectWrapper;

import java.util.HashMap;

public interface CareProviderSearchPresenter extends Presenter<CareProviderSearchPresenter, CareProviderSearchView> {

    public void searchHealthcareService(final HpdSearchRequest request, final boolean ui);

    public void nextPage(String pageToken);

    public void previousPage(String pageToken);

    public FhirObjectWrapper filterCareProviders(String type, boolean include, HashMap<String, String> includeMap, CodeItem bundleModel, CodeItem hcsModel, CodeItem organizationModel, CodeItem locationModel, CodeItem endpointModel) throws Exception;

    public HashMap<String, CareProviderHPDContainer> getCareProviderContainerMap();

    public CareProviderHPDContainer getCareProviderContainer(String id);
}
