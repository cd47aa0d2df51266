/*
 * Gives access to one GWT client bundle: gss() returns the CSS resource built from
 * css/CareProviderLocateTable.gss, reached through the shared INSTANCE.
 */
package com.lanbelor.gwt.module.cplocate.client.gui.resources;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.cplocate.client.gui.resources.css.CareProviderTableGss;

public interface CareProviderLocateTableResources extends ClientBundle {

	CareProviderLocateTableResources INSTANCE = GWT.create(CareProviderLocateTableResources.class);

	@Source("css/CareProviderLocateTable.gss")
	public CareProviderTableGss gss();

}
