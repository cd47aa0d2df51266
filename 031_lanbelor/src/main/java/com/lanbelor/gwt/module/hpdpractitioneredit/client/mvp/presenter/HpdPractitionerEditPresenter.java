package com.lanbelor.gwt.module.hpdpractitioneredit.client.mvp.presenter;

import com.lanbelor.gwt.module.hpdpractitioneredit.client.mvp.view.HpdPractitionerEditView;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.lanbelor.hpdadministrator.common.client.fhir.FhirObjectWrapper;

import java.util.List;

/**
 * The presenter of the HPD practitioner edit view: stores and deletes the practitioner with the
 * resources it references.
 */
public interface HpdPractitionerEditPresenter extends Presenter<HpdPractitionerEditPresenter, HpdPractitionerEditView> {

	void addPractitioner(FhirObjectWrapper practitioner, List<FhirObjectWrapper> referencedResources);

	/**
	 * @param practitioner The changed practitioner, null when only its referenced resources changed.
	 * @param id The id of the stored practitioner.
	 * @param referencedResources The changed referenced resources; null for none.
	 */
	void updatePractitioner(FhirObjectWrapper practitioner, String id, List<FhirObjectWrapper> referencedResources);

	void deletePractitioner(FhirObjectWrapper practitioner, List<FhirObjectWrapper> referencedResources);
}
