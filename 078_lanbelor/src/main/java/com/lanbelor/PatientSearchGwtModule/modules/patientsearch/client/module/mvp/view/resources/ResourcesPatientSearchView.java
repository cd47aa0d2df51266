/*
 * Bundles the patient search view's stylesheet so widgets can read its class names through one
 * generated instance.
 */
package com.lanbelor.PatientSearchGwtModule.modules.patientsearch.client.module.mvp.view.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.PatientSearchGwtModule.modules.patientsearch.client.module.mvp.view.resources.css.ResourceCssPatientSearchView;

// configure resources to provide css for patientsearch-gwt-module
public interface ResourcesPatientSearchView extends ClientBundle {
	/**
	 * GWT.create performs deferred binding once, when the interface is initialised, so every
	 * caller shares this one generated bundle.
	 */
	public static final ResourcesPatientSearchView INSTANCE = GWT.create(ResourcesPatientSearchView.class);


	@Source("css/PatientSearchView.gss")
	public ResourceCssPatientSearchView gss();
}
