/*
 * Declares what a presenter can ask of the practitioner edit screen: load a wrapped FHIR
 * practitioner, reset the screen, switch input on or off, and initialise the global data provider.
 */
package com.lanbelor.gwt.module.hpdpractitioneredit.client.mvp.view;

import com.lanbelor.gwt.module.hpdpractitioneredit.client.mvp.presenter.HpdPractitionerEditPresenter;
import com.lanbelor.gwt.mvp.view.View;
import com.lanbelor.hpdadministrator.common.client.fhir.FhirObjectWrapper;

public interface HpdPractitionerEditView extends View<HpdPractitionerEditPresenter> {


	/**
	 * Declared with a broad throws Exception, so every caller must catch or pass on a checked
	 * exception.
	 */
	void setPractitioner(FhirObjectWrapper practitionerFhirObjectWrapper) throws Exception;

	void reset();

	void setEnabled(boolean enabled);

	void initGlobalDataProvider();
}
