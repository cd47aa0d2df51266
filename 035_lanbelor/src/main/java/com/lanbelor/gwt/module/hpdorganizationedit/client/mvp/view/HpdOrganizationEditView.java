package com.lanbelor.gwt.module.hpdorganizationedit.client.mvp.view;

import com.lanbelor.gwt.module.hpdorganizationedit.client.mvp.presenter.HpdOrganizationEditPresenter;
import com.lanbelor.gwt.mvp.view.View;
import com.lanbelor.hpdadministrator.common.client.fhir.FhirObjectWrapper;

/**
 * The form to create, edit and delete an HPD organization.
 */
public interface HpdOrganizationEditView extends View<HpdOrganizationEditPresenter> {

	/**
	 * Shows a stored organization.
	 */
	void setOrganization(FhirObjectWrapper organization) throws Exception;

	/**
	 * Shows a blank, new organization.
	 */
	void reset();

	void setEnabled(boolean isEnabled);
}
