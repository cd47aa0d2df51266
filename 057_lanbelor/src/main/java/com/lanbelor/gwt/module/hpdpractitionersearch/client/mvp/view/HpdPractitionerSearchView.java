package com.lanbelor.gwt.module.hpdpractitionersearch.client.mvp.view;

import com.lanbelor.gwt.module.hpdpractitionersearch.client.mvp.presenter.HpdPractitionerSearchPresenter;
import com.lanbelor.gwt.mvp.view.View;
import com.lanbelor.hpdadministrator.common.client.fhir.FhirObjectWrapper;

/**
 * View contract driven by the presenter. setSearchResult receives the response to a new search,
 * setPageResult receives the response to paging, and search starts a query.
 */
public interface HpdPractitionerSearchView  extends View<HpdPractitionerSearchPresenter>{

	/**
	 * Setzt den Search Result
	 * 
	 */
	void setSearchResult(String xmlData);
	
	/**
	 * Setzt den blätternden Objekte
	 * 
	 */
	void setPageResult(String xmlData);
	
	/**
	 * Generischer reset
	 */
	void reset();	
	
	/**
	 * Setzt die Komponente als enabled oder disabled
	 * 
	 * @param isEnabled
	 */
	void setEnabled(boolean isEnabled);

	
	/**
	 * Ein Practitioner hat sich geändert
	 * @param practitioner
	 */
	public void updatePractitioner(FhirObjectWrapper practitioner);
	
	
	/**
	 * Suche aufrufen
	 */
	void search();

}
