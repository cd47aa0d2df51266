/*
 * Bundles the data table's GSS stylesheet so GWT compiles it into the client code, with INSTANCE
 * holding the one generated bundle shared by all callers.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentusecasedatatable.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentusecasedatatable.resources.css.ConsentUseCaseDataTableGssResource;

public interface ConsentUseCaseDataTableResources extends ClientBundle
{
	ConsentUseCaseDataTableResources INSTANCE = GWT.create(ConsentUseCaseDataTableResources.class);

	/**
	 * Resolved relative to this interface's package.
	 */
	@Source("css/ConsentUseCaseDataTable.gss")
	ConsentUseCaseDataTableGssResource gss();
}
