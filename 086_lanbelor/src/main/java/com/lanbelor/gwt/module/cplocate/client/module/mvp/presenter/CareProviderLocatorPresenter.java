/*
 * Presenter contract for the locator. It runs a search from an HPD request and a flag, pages
 * forward or back by a page token, and requests scheme sets for a code-system definition with
 * values and a qualification id.
 */
package com.lanbelor.gwt.module.cplocate.client.module.mvp.presenter;

import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdSearchRequest;
import com.lanbelor.gwt.module.cplocate.client.module.mvp.view.CareProviderLocatorView;
import com.lanbelor.gwt.mvp.presenter.Presenter;

public interface CareProviderLocatorPresenter extends Presenter<CareProviderLocatorPresenter, CareProviderLocatorView> {

	void search(HpdSearchRequest hpdSearchRequest,boolean search);
	
	void nextPage(String pageToken);
	
	void previousPage(String pageToken);
	
	void requestHpdSchemeSets(CSDefinition csDefinition, String[] stringValues,String codeQualificationId);
	
	
}
