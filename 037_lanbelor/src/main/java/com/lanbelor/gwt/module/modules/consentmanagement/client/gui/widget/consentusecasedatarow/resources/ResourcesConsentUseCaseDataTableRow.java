/*
 * Bundles the consent use case row's stylesheet and images behind one shared INSTANCE, created
 * once through GWT.create so every row reuses the same generated resources.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentusecasedatarow.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentusecasedatarow.resources.css.ResourceGssConsentUseCaseDataRow;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentusecasedatarow.resources.images.ResourceImagesConsentUseCaseDataRow;

public interface ResourcesConsentUseCaseDataTableRow extends ClientBundle
{
	ResourcesConsentUseCaseDataTableRow INSTANCE = GWT.create(ResourcesConsentUseCaseDataTableRow.class);

	/**
	 * Uses the full classpath path, the same string held in
	 * ResourceGssConsentUseCaseDataRow.DEFAULT_GSS_PATH.
	 */
	@Source("com/lanbelor/gwt/module/modules/consentmanagement/client/gui/widget/consentusecasedatarow/resources/css/ConsentUseCaseDataRow.gss")
	public ResourceGssConsentUseCaseDataRow gss();
	
	/**
	 * Gives access to the row's image bundle.
	 */
	public ResourceImagesConsentUseCaseDataRow images();
}
