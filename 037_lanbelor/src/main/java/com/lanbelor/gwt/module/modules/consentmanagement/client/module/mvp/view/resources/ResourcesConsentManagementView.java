/*
 * Client bundle that gives the consent management view its stylesheet; INSTANCE is created by
 * GWT.create, and gss() loads the file at the path held in ResourceGssConsentManagementView.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.module.mvp.view.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.modules.consentmanagement.client.module.mvp.view.resources.css.ResourceGssConsentManagementView;

public interface ResourcesConsentManagementView extends ClientBundle {

	public final static ResourcesConsentManagementView INSTANCE = GWT.create(ResourcesConsentManagementView.class);

	@Source(ResourceGssConsentManagementView.DEFAULT_GSS_PATH)
	public ResourceGssConsentManagementView gss();

}
