package com.lanbelor.hpdadministrator.common.client.gui.search;

import com.google.gwt.user.client.ui.Composite;
import com.lanbelor.hpdadministrator.common.client.fhir.FhirObjectWrapper;

/**
 * A row of a {@link ResourceTable}: shows one FHIR resource, which the user can select.
 */
public abstract class ResourceTableItem extends Composite {

	public abstract void onResourceSelect(FhirObjectWrapper resource);

	/**
	 * The resource of the row; null when the row shows none that can be updated.
	 */
	public FhirObjectWrapper getResource() {
		return null;
	}

	/**
	 * Shows the changed resource.
	 */
	public void updateResource(FhirObjectWrapper resource) throws Exception {
	}
}
