package com.lanbelor.gwt.module.hpdorganizationsearch.client.mvp.presenter;

import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdSearchRequest;
import com.lanbelor.gwt.module.hpdorganizationsearch.client.mvp.view.HpdOrganizationSearchView;
import com.lanbelor.gwt.mvp.presenter.Presenter;

/**
 * The presenter of the HPD organization search view: runs the searches and loads the pages of
 * their result bundles.
 */
public interface HpdOrganizationSearchPresenter extends Presenter<HpdOrganizationSearchPresenter, HpdOrganizationSearchView> {

	/**
	 * @param isRefresh If the search repeats the last one, e.g. with another sort order.
	 */
	void searchOrganization(HpdSearchRequest request, boolean isRefresh);

	/**
	 * @param bundle The current result bundle, whose links lead to the next page.
	 */
	void nextPage(String bundle);

	void previousPage(String bundle);
}
