package com.lanbelor.gwt.module.hpdpractitionersearch.client.mvp.presenter;

import com.lanbelor.ehr.base.plugin.hpdconsumer.data.ActiveDirectoryRequest;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdSearchRequest;
import com.lanbelor.gwt.module.hpdpractitionersearch.client.mvp.view.HpdPractitionerSearchView;
import com.lanbelor.gwt.mvp.presenter.Presenter;

/**
 * The presenter of the HPD practitioner search view: runs the searches in the HPD and, when it
 * finds nothing, in the Active Directory, and loads the pages of the result bundles.
 */
public interface HpdPractitionerSearchPresenter extends Presenter<HpdPractitionerSearchPresenter, HpdPractitionerSearchView> {

	/**
	 * @param isRefresh If the search repeats the last one, e.g. after a create or delete.
	 */
	void searchPractitioner(HpdSearchRequest request, boolean isRefresh);

	void searchActiveDirectory(ActiveDirectoryRequest request);

	/**
	 * @param bundle The current result bundle, whose links lead to the next page.
	 */
	void nextPage(String bundle);

	void previousPage(String bundle);
}
