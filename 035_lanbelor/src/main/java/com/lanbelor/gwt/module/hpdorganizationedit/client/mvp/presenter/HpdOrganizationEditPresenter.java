package com.lanbelor.gwt.module.hpdorganizationedit.client.mvp.presenter;

import com.lanbelor.gwt.module.hpdorganizationedit.client.mvp.view.HpdOrganizationEditView;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.lanbelor.hpdadministrator.common.client.fhir.FhirObjectWrapper;

import java.util.List;

/**
 * The presenter of the HPD organization edit view: stores and deletes the organization with the
 * resources it references.
 */
public interface HpdOrganizationEditPresenter extends Presenter<HpdOrganizationEditPresenter, HpdOrganizationEditView> {

	void addOrganization(FhirObjectWrapper organization, List<FhirObjectWrapper> referencedResources);

	/**
	 * @param organization The changed organization, null when only its referenced resources changed.
	 * @param id The id of the stored organization.
	 */
	void updateOrganization(FhirObjectWrapper organization, String id, List<FhirObjectWrapper> referencedResources);

	void deleteOrganization(FhirObjectWrapper organization, List<FhirObjectWrapper> referencedResources);
}
